/*
 * Launching the game activity must run its start-up: the Unity player points at the activity, the
 * SDK loads game ID sfth and stores its version, and the permission screen starts next. Battery
 * and connectivity broadcasts must then reach the system info, which ends with the battery level
 * of 77.
 */
package th.vng.sfth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.belberio.fbhx2.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.cocos2dx.lib.SystemUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.PermissionActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchWithStorageRunsEntryAndTheSdkInit() {
        MainActivity game = TestSupport.launchGame();

        assertEquals(game, UnityPlayer.currentActivity);
        assertEquals("sfth", GTSDK.shared.gameInfo.gameID);
        assertEquals(GTSDK.getVersion(), vng.com.gtsdk.core.helper.Utils.loadString("mto_latest_version"));
        TestSupport.startNext(PermissionActivity.class);

        TestSupport.app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 77));
        TestSupport.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Lets the receivers handle both broadcasts before the values are read.
        TestSupport.idle();
        assertEquals(77, SystemUtil.getBatteryNum());
        // The battery level is expected as the last "|"-separated field.
        assertTrue(SystemUtil.getSystemInfo().endsWith("|77"));
    }
}
