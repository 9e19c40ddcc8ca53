package com.belberio.permission.runtime;

import android.app.Activity;
import android.os.Bundle;

/**
 * Part of the runtime-permission library stand-in: an invisible activity that asks the framework
 * for the pending request's permissions and hands the user's answer back to it.
 */
public class BridgeActivity extends Activity {
    private static final int REQUEST_CODE = 0x2a;
    private PermissionRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = PermissionRequest.pending;
        PermissionRequest.pending = null;
        if (request == null) {
            finish();
        } else {
            requestPermissions(request.permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
        if (requestCode == REQUEST_CODE && request != null) {
            PermissionRequest answered = request;
            request = null;
            answered.dispatch();
        }
    }
}
