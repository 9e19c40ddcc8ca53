package com.belberio.permission.runtime;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Part of the runtime-permission library stand-in: builds a request, or opens the app's details
 * settings for result.
 */
public class Runtime {
    private final Activity activity;

    public Runtime(Activity activity) {
        this.activity = activity;
    }

    public PermissionRequest permission(String... permissions) {
        return new PermissionRequest(activity, permissions);
    }

    public Runtime setting() {
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
