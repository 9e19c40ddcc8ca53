/*
 * The constructor inflates the layout, turns off back, and wires a WebViewClient that reports
 * main-frame errors. It then loads the URL and makes the close button report completion; the
 * controller never dismisses itself.
 */
package vng.com.gtsdk.core.usernotification.ViewController;

import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;

/**
 * Shows the server's notice page in a web view. Closing it completes; a load error is reported.
 */
public class UserNotificationViewController extends ViewController {

    public UserNotificationViewController(int layoutID, String url, final UserNotificationListener listener) {
        super(layoutID);
        // MainActivity checks this flag, so the notice can be left only through the close button.
        allowBackButton = false;
        // layoutID must be non-zero and its layout must hold webView and btnClose, because view is
        // used directly.
        WebView webView = view.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failed images or scripts are ignored; only a failed page load reaches the
                // listener.
                if (request.isForMainFrame()) {
                    listener.onError(new Error(String.valueOf(error.getDescription())));
                }
            }
        });
        webView.loadUrl(url);
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onComplete();
            }
        });
    }
}
