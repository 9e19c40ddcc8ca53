package com.belberio.permission.runtime;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belberio.permission.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the runtime-permission library stand-in: one request. start() reports at once when all
 * are granted; otherwise it starts the bridge activity, which asks the framework and hands the
 * answer back here.
 */
public class PermissionRequest {
    static PermissionRequest pending;

    private final Activity activity;
    final String[] permissions;
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    PermissionRequest(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public PermissionRequest onGranted(Action<List<String>> action) {
        granted = action;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> action) {
        denied = action;
        return this;
    }

    public void start() {
        if (deniedList().isEmpty()) {
            dispatch();
        } else {
            pending = this;
            activity.startActivity(new Intent(activity, BridgeActivity.class));
        }
    }

    void dispatch() {
        List<String> deniedPermissions = deniedList();
        if (deniedPermissions.isEmpty()) {
            List<String> all = new ArrayList<>();
            for (String permission : permissions) {
                all.add(permission);
            }
            if (granted != null) {
                granted.onAction(all);
            }
        } else if (denied != null) {
            denied.onAction(deniedPermissions);
        }
    }

    private List<String> deniedList() {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list;
    }
}
