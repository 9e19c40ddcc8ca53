/*
 * Asks the user for a fixed set of runtime permissions plus the ones passed to setup, then reports
 * the outcome to a listener and finishes. setup must run before the activity starts, because the
 * permission list and listener are static and are read on every check. processCheckPermission
 * keeps only the permissions not yet granted. If none remain, it reports completion at once;
 * otherwise an explanation dialog's accept button starts the system request.
 * onRequestPermissionsResult either reports completion or, on a denial, shows a retry dialog that
 * asks again or opens the app settings, and onResume checks again after the user returns from
 * settings.
 */
package vng.com.gtsdk.core;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.view.ExplanationPermissionDialog;
import vng.com.gtsdk.core.view.GTDialog;

public class PermissionActivity extends FragmentActivity {
    /**
     * A single request code serves every permission request; onRequestPermissionsResult handles
     * results without checking it.
     */
    public final static int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 9;
    /**
     * Passed when opening the settings screen; the return from settings is handled in onResume
     * rather than through this code.
     */
    private final static int REQUEST_PERMISSION_SETTING = 153;
    /**
     * Static, so the values given to setup are shared by every instance and stay in place for
     * later rechecks.
     */
    private static ArrayList<String> permissions;
    private static GTSDK.GTSDKListener listener;
    ExplanationPermissionDialog dialogExplain, dialogDeny;
    /**
     * Set to true when the deny dialog is shown and reset in onStop, so only an onResume that
     * follows a stop (such as a return from settings) dismisses that dialog and checks again.
     */
    private boolean isback = false;

    public static void setup(ArrayList<String> p, GTSDK.GTSDKListener l) {
        permissions = p;
        listener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set context for get string resource;
        Utils.setActivity(this);

        // The first check runs as soon as the activity is created, so the screen has no content of
        // its own besides the dialogs.
        processCheckPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.printLog("========================AAAA");
        Utils.printLog(permissions.toString());
        Utils.printLog(grantResults.toString());
        // An interrupted prompt delivers empty arrays, which grant nothing: check again.
        if (grantResults.length == 0) {
            processCheckPermission();
            return;
        }
        // Check
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                final String permission = permissions[i];
                final String[] requestPermissions = permissions;

                // The onResume that follows this callback must not dismiss the dialog that is
                // about to be shown.
                isback = true;

                dialogDeny = new ExplanationPermissionDialog(PermissionActivity.this, new ExplanationPermissionDialog.ExplanationListener() {

                    @Override
                    public void onComplete() {
                        // When this returns false, the system prompt is not used again and the
                        // user is sent to this app's details screen in settings.
                        boolean showExplaination = ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, permission);
                        // rationale still allowed: request again
                        if (showExplaination) {
                            dialogDeny.dismiss();
                            ActivityCompat.requestPermissions(PermissionActivity.this, requestPermissions, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                        } else {

                            Intent detailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            detailsIntent.setData(uri);
                            // delete history
                            detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            // Leaving for settings stops this activity, so onStop clears isback
                            // and the next onResume dismisses the deny dialog and checks again.
                            startActivityForResult(detailsIntent, REQUEST_PERMISSION_SETTING);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // request permission denied
                        listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
                        // The failure is reported once, and then the activity closes.
                        finish();
                    }

                });

                String title, msg, btnCancel, btnRetry;
                title = Utils.getString(R.string.title_header_permission_denied);
                msg = Utils.getString(R.string.mess_permission_context);
                btnCancel = Utils.getString(R.string.button_deny_permission);
                btnRetry = Utils.getString(R.string.button_retry).toUpperCase();
                dialogDeny.show();
                dialogDeny.setup(title, msg, btnRetry, btnCancel);
                return;
            }
        }

        // Reached only when no entry in grantResults is denied.
        listener.onComplete();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isback && (dialogDeny != null) && dialogDeny.isShowing()) {
            dialogDeny.dismiss();
            processCheckPermission();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        isback = false;
    }

    private void processCheckPermission() {
        // Null when setup has not run in this process; in that case the alert branch below runs.
        if (permissions != null) {
            // The list always begins with GET_ACCOUNTS and the two external storage permissions,
            // followed by the caller's list; duplicates are not removed, so a repeated caller
            // entry is requested twice.
            final ArrayList<String> permissionNeed = new ArrayList<>();
            // get accounts
            permissionNeed.add(Manifest.permission.GET_ACCOUNTS);
            // Write / Read external storage for Image process
            permissionNeed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionNeed.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionNeed.addAll(permissions);

            final ArrayList<String> requestPemissions = new ArrayList<>();
            for (String pr : permissionNeed) {
                if (ContextCompat.checkSelfPermission(this, pr) != PackageManager.PERMISSION_GRANTED) {
                    requestPemissions.add(pr);
                }
            }

            // When everything is already granted, completion is reported with no dialog at all.
            if (requestPemissions.size() == 0) {
                listener.onComplete();
                finish();
            } else {
                Utils.printLog("Request permissions: " + requestPemissions.toString());
                dialogExplain = new ExplanationPermissionDialog(PermissionActivity.this, new ExplanationPermissionDialog.ExplanationListener() {

                    @Override
                    public void onComplete() {
                        dialogExplain.dismiss();
                        // request any permissions not granted yet
                        ActivityCompat.requestPermissions(PermissionActivity.this, requestPemissions.toArray(new String[0]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                    }

                    @Override
                    public void onCancel() {
                        listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
                        // The reference is cleared so a later onResume does not work with this
                        // dialog.
                        dialogExplain = null;
                        finish();
                    }

                });

                String gamename, title, msg, btnCancel, btnAccept;

                gamename = Utils.getString(R.string.app_name);
                title = Utils.getString(R.string.title_header_explaination_permission);
                // The message text is formatted with the app name.
                msg = Utils.getString(R.string.mess_explain_permission_context, gamename);
                btnCancel = Utils.getString(R.string.button_deny_permission);
                btnAccept = Utils.getString(R.string.button_accept_permission);

                dialogExplain.show();
                dialogExplain.setup(title, msg, btnAccept, btnCancel);
            }
        } else {
            Utils.showAlert(Utils.getString(R.string.title_annouce),
                    getString(R.string.mess_killapp_openagain, Utils.getString(R.string.app_name)),
                    Utils.getString(R.string.button_ok), new GTDialog.GTDialogAction() {

                        @Override
                        public void handle() {
                            // Ends this app's whole process, not just this activity.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
        }
    }
}
