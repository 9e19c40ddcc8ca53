/*
 * Ends the app's whole process when the system reports that the device is shutting down or has
 * finished booting; any other action is only logged.
 */
package com.belberio.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ShutDownReceiver extends BroadcastReceiver {
    private static final String TAG = "ShutdownBroadcast";


    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "Shut down this system, ShutdownBroadcastReceiver" + " onReceive()");
        // System.exit(0) ends the entire process, including open activities, not just this
        // receiver.
        if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
            Log.i(TAG, "ShutdownBroadcastReceiver" + " onReceive(), ACTION_SHUTDOWN!");
            System.exit(0);

        } else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.i(TAG, "ShutdownBroadcastReceiver" + " onReceive(), ACTION_BOOT_COMPLETED!");
            System.exit(0);
        }

    }
}
