/*
 * Runs SystemUtil under Robolectric and reads what it sent to the game's Lua side from
 * ReflectionHelper's record, where each entry reads "call handle value". The network helper fakes
 * a connectivity change and returns the newest entry, so each assertion sees the code sent for
 * that change. The brand-model test depends on the emulator check flagging a fingerprint that
 * starts with "generic".
 */
package th.vng.sfth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belberio.fbhx2.MainActivity;
import com.unity3d.player.ReflectionHelper;

import org.cocos2dx.lib.SystemUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilTest {
    private final ConnectivityManager connectivity = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Sets the active network, broadcasts the change and idles the main looper so the receiver
     * runs before the record is read. Returns the last entry, and throws if nothing was ever
     * recorded.
     */
    private String network(int type, int subtype, boolean connected) {
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, subtype, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        TestSupport.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle();
        return ReflectionHelper.calls.get(ReflectionHelper.calls.size() - 1);
    }

    @Test
    public void broadcastsSetTheNetTypeLevelAndBatteryAndCallLua() {
        // The platform answers android_id from the secure table; the host keeps it where the code reads it.
        Settings.System.putString(TestSupport.app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        TestSupport.launchGame();
        // Handle 41 is the Lua function that each network change reaches, hence every expected
        // "call 41 n".
        SystemUtil.setNetCallback(41);
        // The battery level has to arrive before getSystemInfo is read, which gives it after the
        // bar as "|64".
        TestSupport.app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 64));

        assertEquals("call 41 1", network(ConnectivityManager.TYPE_WIFI, 0, true));
        assertEquals(1, SystemUtil.getConnectedType(TestSupport.app()));
        // The expected signal level is worked out from the shadow's RSSI on a 3-step scale rather
        // than written as a number.
        int level = WifiManager.calculateSignalLevel(((WifiManager) TestSupport.app().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getRssi(), 3);
        assertEquals(level + "|64", SystemUtil.getSystemInfo());
        assertEquals("call 41 4", network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true));
        // Roaming stays on for the rest of the test, so the HSDPA and disconnected cases below
        // also run while roaming. LTE gives 4 before this line and 2 after it.
        shadowOf((TelephonyManager) TestSupport.app().getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        assertEquals("call 41 2", network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true));
        assertEquals("call 41 3", network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA, true));
        assertEquals("call 41 0", network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, false));
        assertEquals("a1b2c3", SystemUtil.getDeviceId());
        assertEquals("getDeviceId|getBatteryNum|getNetLevel|getSystemInfo|getConnectedType", SystemUtil.getSupportList());
    }

    @Test
    public void brandModelTellsAnEmulatorFromADevice() {
        MainActivity game = TestSupport.launchGame();
        // A new instance is made after each Build change, because the test expects getBrandModel
        // to report what was found when an instance was last built.
        new SystemUtil(game);
        assertEquals(Build.BRAND + Build.MODEL, SystemUtil.getBrandModel());
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:14/test-keys");
        new SystemUtil(game);
        assertEquals("Emulator", SystemUtil.getBrandModel());
    }

    @Test
    public void restartAppRelaunchesTheLauncherActivity() {
        TestSupport.launchGame();
        // Drains the activity the launch started, so the next intent read is the one restartApp
        // sends.
        TestSupport.nextStarted();
        SystemUtil.restartApp();
        Intent relaunch = TestSupport.nextStarted();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
