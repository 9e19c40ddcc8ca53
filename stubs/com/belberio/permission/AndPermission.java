package com.belberio.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.belberio.permission.runtime.Runtime;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a runtime-permission library (a copy of one that is not served). It asks the
 * framework for real: a request runs through a bridge activity, so the user's answer reaches the
 * request's callbacks.
 */
public class AndPermission {
    private final Activity activity;

    private AndPermission(Activity activity) {
        this.activity = activity;
    }

    public static AndPermission with(Activity activity) {
        return new AndPermission(activity);
    }

    public Runtime runtime() {
        return new Runtime(activity);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A permission is denied for good when it is not granted and the system will no longer show a
     * rationale for it, that is, the user chose not to be asked again.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAlwaysDeniedPermission(Activity activity, String... permissions) {
        return hasAlwaysDeniedPermission(activity, Arrays.asList(permissions));
    }
}
