/*
 * Runs Android runtime-permission requests through AndPermission for three flows: a mandatory init
 * flow, optional runtime requests, and a mandatory flow run on return to the foreground. All state
 * is static. Each flow parks its callback and permission list in a pair of fields, and the dialog,
 * init and onResume fields decide whether a new request starts now or waits. When a mandatory flow
 * finishes, initPermissionsSucceed or onResumeDeniedPermissionsSucceed replays the next parked
 * flow, onResume before runtime. Mandatory denials show a dialog that retries or opens app
 * settings, whose result must be passed to onActivityResult; declining calls onFailure and
 * finishes the activity.
 */
package com.belberio.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.belberio.permission.Action;
import com.belberio.permission.AndPermission;
import com.belberio.permission.runtime.PermissionRequest;

import java.util.List;

import th.vng.sfth.R;

public class YeahPermission {

    //跳转到权限设置的请求码
    private static final int REQ_CODE_PERMISSION = 0x3a04;

    //权限提示弹窗
    private static AlertDialog dialog = null;

    //请求服务
    private static PermissionRequest permissionRequest = null;

    //用于初始权限请求callback回调
    private static PermissionsCallBack initPermissionsCallBack = null;

    //用于运行时权限请求callback回调
    private static PermissionsCallBack requestPermissionsCallBack = null;

    //用于切换前台时权限请求callback回调
    private static PermissionsCallBack onResumePermissionsCallBack = null;

    /**
     * Permissions of the pending init flow; non-null together with initPermissionsCallBack marks
     * that flow as pending. A permanent denial overwrites it with the denied subset, whichever
     * mandatory flow was running.
     */
    private static String[] initDeniedPermissions = null;

    /**
     * Permissions of the parked runtime request; a later parked call overwrites both this and its
     * callback.
     */
    private static String[] requestDeniedPermissions = null;

    private static String[] onResumeDeniedPermissions = null;

    /**
     * Set when an onResume flow is replayed or completes. It sends grants and settings results to
     * the onResume callback instead of the init one, and while permissionRequest is non-null it
     * keeps onResumePermissions from starting a request. Nothing here sets it back to false.
     */
    private static boolean isOnResume = false;

    //初始权限验证请求
    public static void initPermissions(final Activity activity, String[] deniedPermissions, PermissionsCallBack permissionsCallBack) {

        if (activity == null || deniedPermissions == null) {
            return;
        }

        if (AndPermission.hasPermissions(activity, deniedPermissions)) {
            permissionsCallBack.onSucceed();
            initPermissionsSucceed(activity);
        } else {
            // Only the first caller is parked. A later call while one is pending restarts the
            // request with the first caller's list and callback, and its own callback is not kept.
            if (initPermissionsCallBack == null && initDeniedPermissions == null) {
                initPermissionsCallBack = permissionsCallBack;
                initDeniedPermissions = deniedPermissions;
            }

            // isNeed true makes a denial show the retry or settings dialog instead of reporting
            // failure at once.
            initPermissionRequest(activity, initDeniedPermissions, true, initPermissionsCallBack);
            permissionRequest.start();
        }
    }

    //运行时权限请求，有其他请求进行中时先暂存
    public static void requestPermissions(final Activity activity, String[] deniedPermissions, PermissionsCallBack permissionsCallBack) {
        if (activity == null || deniedPermissions == null) {
            return;
        }

        // Reports success directly. Only a replayed parked request clears the parked state; another
        // flow's dialog, request or parked caller stays.
        if (AndPermission.hasPermissions(activity, deniedPermissions)) {
            permissionsCallBack.onSucceed();
            if (permissionsCallBack == requestPermissionsCallBack) {
                requestPermissionsSucceed(activity);
            }
        } else if (
                dialog == null &&
                initPermissionsCallBack == null &&
                onResumePermissionsCallBack == null) {
            // Starts at once only when no dialog shows and no mandatory flow is pending; isNeed
            // false makes a denial report onFailure without a dialog.
            initPermissionRequest(activity, deniedPermissions, false, permissionsCallBack);
            permissionRequest.start();
        } else {
            // Parked until a mandatory flow finishes; only the latest parked call is kept.
            requestPermissionsCallBack = permissionsCallBack;
            requestDeniedPermissions = deniedPermissions;
        }
    }

    //用于解决切换前台，恢复权限
    public static void onResumePermissions(final Activity activity, String[] deniedPermissions, PermissionsCallBack permissionsCallBack) {
        if (activity == null || deniedPermissions == null) {
            return;
        }

        // Runs now only when no dialog shows and no init flow is pending; otherwise the call is
        // parked, the latest one winning.
        if (dialog == null && initPermissionsCallBack == null) {
            if (AndPermission.hasPermissions(activity, deniedPermissions)) {
                permissionsCallBack.onSucceed();
            } else {
                // A request starts only when a caller is already parked, as on replay from
                // initPermissionsSucceed, which nulls permissionRequest so this check passes even
                // with isOnResume set. With nothing parked and permissions missing, the call does
                // nothing.
                if ((permissionRequest == null || !isOnResume) && onResumePermissionsCallBack != null && onResumeDeniedPermissions != null) {
                    initPermissionRequest(activity, deniedPermissions, true, permissionsCallBack);
                    permissionRequest.start();
                }
            }
        } else {
            onResumePermissionsCallBack = permissionsCallBack;
            onResumeDeniedPermissions = deniedPermissions;
        }
    }

    /**
     * Builds the request without starting it and keeps it in permissionRequest, so the dialog and
     * onActivityResult can start it again.
     */
    private static void initPermissionRequest(final Activity activity, String[] deniedPermissions, boolean isNeed, PermissionsCallBack permissionsCallBack) {
        permissionRequest = AndPermission.with(activity)
                .runtime()
                .permission(deniedPermissions)
                .onGranted(
                        new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                permissionsCallBack.onSucceed();
                                // A granted runtime request is done, as a denied one is.
                                if (!isNeed) {
                                    requestPermissionsSucceed(activity);
                                }

                                // After a grant, a pending init flow is completed and replays the
                                // next parked flow; otherwise, in onResume mode, the pending
                                // onResume flow is completed.
                                if (initPermissionsCallBack != null && initDeniedPermissions != null) {
                                    initPermissionsSucceed(activity);
                                } else if (isOnResume && onResumePermissionsCallBack != null) {
                                    onResumeDeniedPermissionsSucceed(activity);
                                }
                            }
                        })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        if (!isNeed) {

                            // A runtime denial reports failure and clears the runtime state, so a
                            // parked or new request can run.
                            permissionsCallBack.onFailure();
                            requestPermissionsSucceed(activity);

                        } else {
                            // True when a denied permission can no longer be asked for in-app,
                            // leaving the settings screen as the only way on.
                            if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                                Log.e("YEAH", "2222222");

                                // Narrows the list onActivityResult checks to what was denied,
                                // e.g. [CAMERA, RECORD_AUDIO] requested with only RECORD_AUDIO
                                // denied leaves [RECORD_AUDIO].
                                initDeniedPermissions = data.toArray(new String[0]);
                                showPermissionsDialog(activity, new PermissionsCallBack() {
                                    @Override
                                    public void onSucceed() {//跳转权限设置
                                        // The settings result returns with this code; the host
                                        // activity must forward it to onActivityResult.
                                        AndPermission.with(activity).runtime().setting().start(REQ_CODE_PERMISSION);
                                    }

                                    @Override
                                    public void onFailure() {
                                        permissionsCallBack.onFailure();
                                        activity.finish();
                                    }
                                });

                            } else {

                                showPermissionsDialog(activity, new PermissionsCallBack() {
                                    @Override
                                    public void onSucceed() {
                                        // Re-asks with the same request object; another denial
                                        // reaches this listener again.
                                        permissionRequest.start();
                                    }

                                    @Override
                                    public void onFailure() {
                                        permissionsCallBack.onFailure();
                                        activity.finish();
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Stores the dialog in the static field, which blocks new runtime and onResume requests until
     * a success path nulls it. The positive button maps to onSucceed; the negative button and
     * cancel map to onFailure. setCancelable(false) ignores back presses and outside touches.
     */
    private static void showPermissionsDialog(Activity activity, final PermissionsCallBack dialogCallBack) {
        dialog = new AlertDialog.Builder(activity, R.style.base_dialog)
                .setTitle("权限不足")
                .setMessage("为了游戏的正常运行，请授予相关权限保证正常使用")
                .setPositiveButton("授予", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dialog here is the listener's parameter, so dismissing does not clear
                        // the static field.
                        dialog.dismiss();
                        dialogCallBack.onSucceed();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialogCallBack.onFailure();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        dialogCallBack.onFailure();
                    }
                })
                .setCancelable(false).create();

        dialog.show();
    }

    /**
     * Only REQ_CODE_PERMISSION is handled; other codes pass through with no effect.
     */
    public static void onActivityResult(final Activity activity, int requestCode, int resultCode) {
        switch (requestCode) {
            case REQ_CODE_PERMISSION:
                // A list that is not pending (null) counts as granted.
                boolean initDeniedIsSucceed = initDeniedPermissions == null;
                if (initDeniedPermissions != null) {
                    if (AndPermission.hasPermissions(activity, initDeniedPermissions)) {
                        initDeniedIsSucceed = true;
                    }
                }

                boolean onResumeDeniedIsSucceed = onResumeDeniedPermissions == null;
                if (onResumeDeniedPermissions != null) {
                    if (AndPermission.hasPermissions(activity, onResumeDeniedPermissions)) {
                        onResumeDeniedIsSucceed = true;
                    }
                }

                // Every pending list is granted.
                if (initDeniedIsSucceed && onResumeDeniedIsSucceed) {
                    // e.g. init list null and onResume list [CAMERA] now granted gives true and
                    // true; with isOnResume set, the onResume callback succeeds and a parked
                    // runtime request replays.
                    if (isOnResume && onResumePermissionsCallBack != null) {
                        onResumePermissionsCallBack.onSucceed();
                        onResumeDeniedPermissionsSucceed(activity);
                    } else if (initPermissionsCallBack != null) {
                        initPermissionsCallBack.onSucceed();
                        initPermissionsSucceed(activity);
                    }
                    return;
                }

                boolean initAlwaysDeniedIsSucceed = false;
                if (initDeniedPermissions != null) {
                    if (AndPermission.hasAlwaysDeniedPermission(activity, initDeniedPermissions)) {
                        initAlwaysDeniedIsSucceed = true;
                    }
                }

                boolean onResumeAlwaysDeniedIsSucceed = false;
                if (onResumeDeniedPermissions != null) {
                    if (AndPermission.hasAlwaysDeniedPermission(activity, onResumeDeniedPermissions)) {
                        onResumeAlwaysDeniedIsSucceed = true;
                    }
                }

                // A permission still permanently denied re-runs the stored request, whose denial
                // path shows the settings dialog again.
                if (initAlwaysDeniedIsSucceed || onResumeAlwaysDeniedIsSucceed) {
                    permissionRequest.start();
                    return;
                }


                // The permissions were denied but can still be asked for; the flow's callback gets
                // onFailure and its state stays parked.
                if (isOnResume && onResumePermissionsCallBack != null) {
                    onResumePermissionsCallBack.onFailure();
                } else if (initPermissionsCallBack != null) {
                    initPermissionsCallBack.onFailure();
                }

                break;
        }
    }

    /**
     * Ends the init flow and clears the dialog, then replays the parked onResume flow if there is
     * one, else the parked runtime request.
     */
    private static void initPermissionsSucceed(Activity activity) {
        initPermissionsCallBack = null;
        initDeniedPermissions = null;
        dialog = null;

        if (onResumeDeniedPermissions != null && onResumePermissionsCallBack != null) {
            isOnResume = true;
            permissionRequest = null;
            onResumePermissions(activity, onResumeDeniedPermissions, onResumePermissionsCallBack);
        } else if (requestPermissionsCallBack != null && requestDeniedPermissions != null) {
            requestPermissions(activity, requestDeniedPermissions, requestPermissionsCallBack);
        }
    }

    /**
     * Ends the onResume flow, leaves isOnResume set, and replays a parked runtime request.
     */
    private static void onResumeDeniedPermissionsSucceed(Activity activity) {
        isOnResume = true;
        dialog = null;
        onResumeDeniedPermissions = null;
        onResumePermissionsCallBack = null;

        if (requestPermissionsCallBack != null && requestDeniedPermissions != null) {
            requestPermissions(activity, requestDeniedPermissions, requestPermissionsCallBack);
        }
    }

    /**
     * Called on both grant and denial of a runtime request; it also drops the dialog reference and
     * the stored request.
     */
    private static void requestPermissionsSucceed(Activity activity) {
        requestPermissionsCallBack = null;
        requestDeniedPermissions = null;
        dialog = null;
        permissionRequest = null;
    }

    public interface PermissionsCallBack {
        void onSucceed();

        void onFailure();
    }
}
