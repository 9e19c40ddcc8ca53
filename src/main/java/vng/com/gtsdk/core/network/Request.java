/*
 * post builds a form body from the params and runs the call on a new thread for each request,
 * using one shared OkHttpClient. It passes the outcome to the listener through a main-looper
 * Handler. A non-2xx status, an I/O error or a body that cannot be parsed becomes a fail;
 * otherwise success receives the parsed object.
 */
package vng.com.gtsdk.core.network;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;

/**
 * Form POSTs to the SDK's servers. The call runs off the main thread and its answer comes back on
 * it: success with the JSON body (null for an empty body), or fail.
 */
public class Request {
    /**
     * One client for every request, so that OkHttp can pool its connections.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so listener callbacks can work with views.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(final String url, final HashMap<String, String> params, final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = null;
                Error error = null;
                try {
                    FormBody.Builder form = new FormBody.Builder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Null values are sent as empty strings, because FormBody.Builder.add
                        // rejects null.
                        form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                    }
                    okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(form.build()).build();
                    try (Response response = client.newCall(request).execute()) {
                        // string() reads and closes the body; the response itself is closed when
                        // the try block ends.
                        String body = response.body() == null ? "" : response.body().string();
                        if (!response.isSuccessful()) {
                            // Error bodies are not parsed: a 500 reply gives Error("HTTP 500").
                            error = new Error("HTTP " + response.code());
                        } else if (!body.trim().isEmpty()) {
                            // A blank 2xx body leaves object null, so success(null) is delivered.
                            object = new JSONObject(body);
                        }
                    }
                } catch (Exception ex) {
                    Utils.printLog("Request " + url + " failed: " + ex);
                    // An exception message can be null, which gives an Error with no message.
                    error = new Error(ex.getMessage());
                }
                final JSONObject result = object;
                final Error failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly one of fail and success runs, on the main thread.
                        if (failure != null) {
                            listener.fail(failure);
                        } else {
                            listener.success(result);
                        }
                    }
                });
            }
        }).start();
    }
}
