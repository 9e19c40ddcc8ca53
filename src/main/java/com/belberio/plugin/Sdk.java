/*
 * Connects the game's script layer to a login, payment and social SDK, with static methods that
 * share one stored activity. Only the UnityPlayerNativeActivity init overload stores that
 * activity, so it must run before any method that posts to the UI thread or reads meta-data.
 * Login, logout, payment, share and notification requests are each posted to the activity's UI
 * thread. A successful login is passed back to the script function stored by setCallback as a
 * "LOGIN|name|id" string. The lifecycle hooks take calls from the activity: onResume forces sensor
 * landscape and clears pending local notifications.
 */
package com.belberio.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.ReflectionHelper;
import com.unity3d.player.UnityPlayerNativeActivity;
import com.belberio.fbhx2.LocalNotificationManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;

public class Sdk {
    /**
     * Set only by the Unity init overload and read by most other methods, which dereference it, so
     * that overload must run first.
     */
    private static UnityPlayerNativeActivity _context = null;
    /**
     * Script function handle stored by setCallback that receives login success messages; it is 0
     * until set.
     */
    private static int _luaCallback = 0;
    /**
     * Holds the confirmCallback of the most recent share call; each call overwrites it.
     */
    private static int _shareCallback = 0;

    /**
     * Stores the activity for later calls and starts the SDK with an empty permission list; it
     * returns true before the SDK reports any result, and both results are dropped.
     */
    public static boolean init(UnityPlayerNativeActivity context) {
        _context = context;
        ArrayList<String> permissions = new ArrayList<>();
        GTSDK.INIT(context, permissions, new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onFail(int errorCode, String msg) {
            }
        });
        return true;
    }


    /**
     * Starts the SDK without storing the activity and relays its result to permissionListener;
     * true comes back at once, so callers must wait for onComplete or onFail to learn the outcome.
     */
    public static boolean init(Activity context, final PermissionListener permissionListener) {
        ArrayList<String> permissions = new ArrayList<>();
        GTSDK.INIT(context, permissions, new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
                permissionListener.onComplete();

            }

            @Override
            public void onFail(int errorCode, String msg) {
                permissionListener.onFail(errorCode, msg);
            }
        });
        return true;
    }

    public static UnityPlayerNativeActivity getContext() {
        return _context;
    }

    /**
     * Reads an application meta-data entry by key. It returns null when the key is missing or the
     * package lookup fails.
     */
    public static String getApiInfor(String key) {
        String apiInfro = null;
        try {
            ApplicationInfo appInfo = _context.getPackageManager()
                    .getApplicationInfo(_context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // toString lets non-string meta-data come back as text, e.g. an integer entry 5 is
            // returned as "5".
            Object value = appInfo.metaData.get(key);
            apiInfro = value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return apiInfro;
    }

    /**
     * Logo visibility flag where true means hidden, which is also its starting value.
     */
    private static boolean isHide = true;

    /**
     * Zero and negative values hide, positive values show; e.g. -1 and 0 set isHide to true, while
     * 2 sets it to false.
     */
    public static void setYWSDKLogoShow(int isShow) {
        if (isShow <= 0) {
            isHide = true;
        } else {
            isHide = false;
        }
    }

    /**
     * Builds a pipe-separated list of the supported features, "login|pay|UserCenter|share", with
     * no trailing separator.
     */
    public static String getSupportList() {
        String s = "";
        String split = "|";
        s += "login" + split;
        s += "pay" + split;
        s += "UserCenter" + split;
        s += "share";
        return s;
    }

    /**
     * index selects the share kind: 1 downloads image_url and shares it as a photo, 2 shares
     * content_url as a link, and any other value does nothing.
     */
    public static void share(final int index, final String contenType, final String content_url, final String image_url, int confirmCallback) {
        _shareCallback = confirmCallback;
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (index) {
                    case 1: {
                        // The platform refuses network access on the main thread, so the photo is
                        // downloaded on its own thread and shared back on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                HttpURLConnection connection = null;
                                final Bitmap myBitmap;
                                try {
                                    // A malformed address throws MalformedURLException, which is
                                    // an IOException, so it lands in the catch below and no share
                                    // follows.
                                    URL url = new URL(image_url);

                                    connection = (HttpURLConnection) url.openConnection();
                                    connection.setDoInput(true);
                                    connection.connect();
                                    InputStream input = connection.getInputStream();
                                    myBitmap = BitmapFactory.decodeStream(input);
                                    input.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // Returning skips the photo share, so a failed download ends
                                    // after the stack trace with no message to the user; the
                                    // finally block still disconnects.
                                    return;
                                } finally {
                                    if (connection != null) {
                                        connection.disconnect();
                                    }
                                }

                                // The share dialog is UI work, so it goes back to the UI thread;
                                // myBitmap is final so this inner Runnable can capture it.
                                _context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GTFacebookSocial.sharePhoto(_context, myBitmap, "Hinh dep", new SocialListener<Object>() {
                                            @Override
                                            public void onSuccess(Object object) {

                                            }

                                            @Override
                                            public void onFail(String message) {

                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                                    }
                                });
                            }
                        }).start();
                    }
                    break;
                    case 2: {
                        // A link share needs no download, so it runs directly on the UI thread
                        // this Runnable is already on.
                        GTFacebookSocial.customShareLink(_context, content_url, new SocialListener<Object>() {
                            @Override
                            public void onSuccess(Object object) {

                            }

                            @Override
                            public void onFail(String message) {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }

    public static void loadLibrary() {
    }

    /**
     * Must be called before login for the login result to reach the script side; the handle stays
     * until the next call replaces it.
     */
    public static void setCallback(int luaCallback) {
        _luaCallback = luaCallback;
    }


    /**
     * Shows the SDK login UI on the UI thread; on success it moves to the GL thread and calls the
     * stored script function from there.
     */
    public static void login() {
        _context.runOnUiThread(new Runnable() {
            public void run() {
                GTLoginManager.showLogin(_context, new LoginListener() {

                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        _context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("login", "LOGIN|" + userInfo.displayName + "|" + userInfo.userId);
                                // The message is LOGIN|displayName|userId, e.g. display name Ann
                                // and id 42 give "LOGIN|Ann|42"; a display name that contains |
                                // adds an extra field.
                                ReflectionHelper.nativeCallLuaFunctionWithString(_luaCallback, "LOGIN|" + userInfo.displayName + "|" + userInfo.userId);
                            }
                        });
                    }

                    @Override
                    public void onFail(Error error) {
                        // A failed login only shows a toast; the script callback is not called, so
                        // the script side gets no failure message.
                        Toast.makeText(_context, "LOGIN ERROR:" + error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        });
    }

    public static void UserCenter() {
        _context.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void logout() {
        _context.runOnUiThread(new Runnable() {
            public void run() {
                GTLoginManager.logout();
            }
        });
    }

    public static void showToolBar() {
        _context.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void enterPlatform() {
        _context.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void submitGameInfo(String roleID, String roleName, int roleLevel, String zoneID, String zoneName, int roleCrTime, int dataType) {
        _context.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void pay(final int price, final String productID, final String productName, final String zoneID, final String appTransID, final String roleID, final String roleName, final String orderNum, final String sign) {

        _context.runOnUiThread(new Runnable() {
            public void run() {
                // Without a logged-in SDK user the payment is not started and only a toast is
                // shown.
                if (GTSDK.currentUserInfo() == null) {
                    Toast.makeText(_context, "UsserID null", Toast.LENGTH_SHORT).show();
                } else {

                    PaymentInfo paymentInfo = new PaymentInfo();
                    // The user id comes from the SDK session, while roleID and zoneID come from
                    // the caller; e.g. price 20000 becomes the amount and orderNum the app
                    // transaction id.
                    paymentInfo.setUserID(GTSDK.currentUserInfo().userId);
                    paymentInfo.setServerID(zoneID);
                    paymentInfo.setAddInfo("");
                    paymentInfo.setAmount(price);
                    paymentInfo.setAppTransID(appTransID);
                    paymentInfo.setItemID(productID);
                    paymentInfo.setItemDisplayName(productName);
                    paymentInfo.setRoleID(roleID);
                    paymentInfo.setAppTxID(orderNum);

                    Log.i("===YEAH", paymentInfo.toJsonString());

                    // Only cancel and failure give feedback, as toasts; success and processing
                    // produce no visible result and no script callback.
                    GTPaymentManager.pay(_context, paymentInfo, new PaymentListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onProcessing() {
                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(_context, "pay cancel", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFail(String msg) {
                            Toast.makeText(_context, "pay error:" + msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }

    /**
     * Shutdown is handed to the cocos2d-x helper rather than finishing the activity here.
     */
    public static void exitGame() {
        Cocos2dxHelper.exitGame();
    }

    /**
     * The orientation is set only when it differs from sensor landscape, so a resume already in
     * that mode makes no new request; pending local notifications are then all cleared.
     */
    public static void onResume() {
        GTSDK.currentUserInfo();
        if (_context.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            _context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        LocalNotificationManager.removeAllNotifications();
    }

    public static void onDestroy() {
    }

    public static void onStart() {
    }

    public static void onPause() {
        Log.i("YEAH", "onPause 1");
    }

    public static void onStop() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Numbers arrive as strings: Integer.valueOf throws NumberFormatException for text such as ""
     * or "1.5", and repeat is true only for exactly "1"; e.g. ("60", t, c, "1", "3600", s) passes
     * 60, true and 3600.
     */
    public static void pushNotification(final String triggerAfterSecond, final String title, final String content, final String isRepeat, final String intervalSecond, final String sound) {
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocalNotificationManager.addNotification(Integer.valueOf(triggerAfterSecond), title, content, isRepeat.equals("1"), Integer.valueOf(intervalSecond), sound);
            }
        });
    }

    /**
     * Receives the result of the SDK initialization.
     **/
    public interface PermissionListener {
        /**
         * Called when the SDK reports success to init(Activity, PermissionListener).
         */
        void onComplete();

        void onFail(int errorCode, String msg);
    }

    /**
     * Requests the profile through the social SDK; every result branch is empty, so nothing is
     * returned to the caller.
     */
    public static void getFacebookProfile() {
        GTFacebookSocial.getProfile(_context, new SocialListener<SocialUserInfo>() {
            @Override
            public void onSuccess(SocialUserInfo object) {

            }

            @Override
            public void onFail(String message) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    public static void getFacebookFriendsList() {
        // Passes 0 and 20 as the numeric arguments of the friends request; the result branches are
        // empty.
        GTFacebookSocial.getFriends(_context, 0, 20, new SocialListener<SocialUserInfo[]>() {
            @Override
            public void onSuccess(SocialUserInfo[] object) {
            }

            @Override
            public void onFail(String message) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    public static void getFacebookInviteFriend() {
        // Sends an invite limited to APP_NON_USERS with the fixed message text; all three outcomes
        // are ignored.
        GTFacebookSocial.inviteFriends(_context, "Mời bạn chơi game.", SocialModule.SocialFriendType.APP_NON_USERS, new SocialListener<String[]>() {
            @Override
            public void onSuccess(String[] object) {
            }

            @Override
            public void onFail(String message) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

}
