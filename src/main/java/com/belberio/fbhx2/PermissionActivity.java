/*
 * Asks for the storage permissions through YeahPermission as soon as this screen is created. On
 * success it starts MainActivity and closes itself; on failure it only closes. Activity results
 * are passed on to YeahPermission together with this activity and the request code.
 */
package com.belberio.fbhx2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belberio.plugin.YeahPermission;

/**
 * The storage gate that MainActivity hands off to: asks for storage through YeahPermission and,
 * once granted, starts the game again.
 */
public class PermissionActivity extends Activity {
    /**
     * Read and write access to external storage are requested together in a single call.
     */
    private static final String[] STORAGE = new String[]{
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YeahPermission.initPermissions(this, STORAGE, new YeahPermission.PermissionsCallBack() {
            @Override
            public void onSucceed() {
                startActivity(new Intent(PermissionActivity.this, MainActivity.class));
                // Finishing after the start keeps this gate from staying under the game in the
                // back stack.
                finish();
            }

            @Override
            public void onFailure() {
                // On denial nothing is started, so the user drops back to whatever activity lay
                // underneath.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YeahPermission.onActivityResult(this, requestCode, resultCode);
    }
}
