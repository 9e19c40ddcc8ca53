/*
 * A dialog that cannot be cancelled and sets its content in onCreate. For that reason setup, which
 * looks up views, works only after show has created the dialog. Accept reports onComplete and
 * leaves the dialog open; cancel dismisses it before reporting onCancel.
 */
package vng.com.gtsdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import vng.com.gtsdk.R;

/**
 * Explains a permission request: a title, a message, an accept and a cancel button. setup fills
 * them once the dialog is shown.
 */
public class ExplanationPermissionDialog extends Dialog {
    public interface ExplanationListener {
        void onComplete();

        void onCancel();
    }

    private final ExplanationListener listener;

    public ExplanationPermissionDialog(Activity activity, ExplanationListener listener) {
        super(activity, R.style.base_dialog);
        this.listener = listener;
        // Back and outside touches cannot close it, so one of the two buttons has to.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gt_permission_dialog);
    }

    public void setup(String title, String message, String acceptText, String cancelText) {
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        ((TextView) findViewById(R.id.tvMessage)).setText(message);
        Button btnAccept = findViewById(R.id.btnAccept);
        btnAccept.setText(acceptText);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays on screen; whether to dismiss it is up to the listener.
                listener.onComplete();
            }
        });
        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setText(cancelText);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so the listener finds it already closed.
                dismiss();
                listener.onCancel();
            }
        });
    }
}
