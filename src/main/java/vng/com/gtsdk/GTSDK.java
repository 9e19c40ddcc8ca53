/*
 * Entry point that the game calls. INIT stores the calling activity in Utils and reads the asset
 * config into GameInfo. It then starts version control and payments, hands the permissions and
 * listener to the SDK's PermissionActivity, and starts that screen. After INIT, the shared
 * instance forwards present, dismiss, hud and close calls to MainActivity.currentActivity, which
 * is set only while the SDK's screen host exists.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.content.Intent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Defines;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.VersionControl;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.UserInfo;

/**
 * The SDK's entry point: INIT loads the game config and starts the SDK's permission screen;
 * shared presents the SDK's screens in its MainActivity.
 */
public class GTSDK {
    public static final int CODE_PERMISSION_DENY = -1001;
    /**
     * The game config in src/main/assets.
     */
    public static final String CONFIG_FILE = "gtsdk_config.json";
    /**
     * The single shared instance, created when the class loads; INIT writes its gameInfo.
     */
    public static GTSDK shared = new GTSDK();
    public GameInfo gameInfo;

    public interface GTSDKListener {
        void onComplete();

        void onFail(int errorCode, String msg);
    }

    public static void INIT(Activity activity, ArrayList<String> permissions, GTSDKListener listener) {
        // Set first, so Utils has an activity for the rest of INIT.
        Utils.setActivity(activity);
        try (InputStream input = activity.getAssets().open(CONFIG_FILE)) {
            // With the \A delimiter, Scanner reads the whole stream as one token; an empty file
            // makes next() throw, and the catch below handles it.
            shared.gameInfo = new GameInfo(new Scanner(input, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception ex) {
            // Config failures are only logged, so gameInfo keeps its earlier value (null on a
            // first run) and INIT goes on.
            Utils.throwException(ex);
        }
        VersionControl.START(activity);
        GTPaymentManager.init();
        // The permissions and listener are handed over before the screen is started.
        PermissionActivity.setup(permissions, listener);
        activity.startActivity(new Intent(activity, PermissionActivity.class));
    }

    public static UserInfo currentUserInfo() {
        return UserInfo.currentUser();
    }

    public static String getVersion() {
        return Defines.VERSION;
    }

    /**
     * These three need MainActivity.currentActivity to be set; unlike showHub, hideHud and close,
     * they do not check it for null.
     */
    public void presentController(ViewController controller) {
        MainActivity.currentActivity.present(controller, false);
    }

    public void presentControllerFullUI(ViewController controller) {
        MainActivity.currentActivity.present(controller, true);
    }

    public void dismissController() {
        MainActivity.currentActivity.dismiss();
    }

    public void showHub() {
        if (MainActivity.currentActivity != null) {
            MainActivity.currentActivity.showHub();
        }
    }

    public void hideHud() {
        if (MainActivity.currentActivity != null) {
            MainActivity.currentActivity.hideHud();
        }
    }

    public void close() {
        if (MainActivity.currentActivity != null) {
            MainActivity.currentActivity.finish();
        }
    }
}
