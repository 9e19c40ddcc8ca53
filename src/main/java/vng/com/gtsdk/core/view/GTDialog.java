/*
 * show builds, displays and returns an AlertDialog in the base_dialog style that cannot be
 * cancelled. Its single positive button dismisses it and then runs the action, if one was given.
 */
package vng.com.gtsdk.core.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import vng.com.gtsdk.R;

/**
 * The SDK's alert: an optional title, a message and one button that runs its action.
 */
public class GTDialog {
    public interface GTDialogAction {
        void handle();
    }

    public static AlertDialog show(Activity activity, String title, String message, String button, final GTDialogAction action) {
        // A null title leaves the dialog without one, which is how showAlert(message) uses it.
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.base_dialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed before the action, so an action that opens another dialog does
                        // so with this one already closed.
                        dialog.dismiss();
                        if (action != null) {
                            action.handle();
                        }
                    }
                }).create();
        dialog.show();
        // Returned so callers can dismiss it themselves.
        return dialog;
    }
}
