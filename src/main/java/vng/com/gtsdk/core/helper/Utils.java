/*
 * Static helpers that all depend on one stored activity. Preferences, strings, alerts and the root
 * URL all go through it, so setActivity must be called before any of them. Values live in one
 * private preferences file, and models are stored as their toJson text and rebuilt by reflection.
 * The validators return a localized message or null. The device helpers fall back to "" or "NONE"
 * instead of throwing.
 */
package vng.com.gtsdk.core.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Patterns;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.model.ModelInfo;
import vng.com.gtsdk.core.view.GTDialog;

/**
 * The SDK's shared helpers: the current activity, stored values and models, strings, alerts and
 * device facts.
 */
public class Utils {
    /**
     * Tag shared by the error and debug logs from these helpers.
     */
    private static final String TAG = "GTSDK_LOG";
    private static final String PREFERENCES = "gtsdk";
    /**
     * Manifest meta-data that holds the SDK server's root URL.
     */
    public static final String META_ROOT_URL = "gtsdk_root_url";
    /**
     * Shared by every helper below. GTSDK.INIT and MainActivity set it; it is null until one of
     * them does.
     */
    private static Activity activity;

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * Logs the exception with its stack trace; nothing is thrown.
     */
    public static void throwException(Exception ex) {
        android.util.Log.e(TAG, "GTSDK error", ex);
    }

    public static void printLog(String message) {
        Log.d(TAG, message);
    }

    private static SharedPreferences preferences() {
        // The application context gives the same preferences file whichever activity is stored.
        return activity.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static int loadInt(String key) {
        // Returns 0 for a stored zero and for a missing key alike.
        return preferences().getInt(key, 0);
    }

    public static void saveInt(int value, String key) {
        // commit writes synchronously, so the value is on disk when the call returns.
        preferences().edit().putInt(key, value).commit();
    }

    public static String loadString(String key) {
        // null marks a missing key; loadModel and getAdID rely on that.
        return preferences().getString(key, null);
    }

    public static void saveString(String value, String key) {
        preferences().edit().putString(key, value).commit();
    }

    /**
     * Reads back a model stored by saveModel through the class's String constructor; null when
     * nothing is stored under the key.
     */
    public static ModelInfo loadModel(String key, Class<? extends ModelInfo> cls) {
        String json = loadString(key);
        if (json == null) {
            return null;
        }
        try {
            // Needs a public constructor that takes a String. If it is missing or throws, the
            // error is logged and null comes back, the same as for an absent key.
            return cls.getConstructor(String.class).newInstance(json);
        } catch (Exception ex) {
            throwException(ex);
            return null;
        }
    }

    public static void saveModel(ModelInfo model, String key) {
        saveString(model.toJson(), key);
    }

    public static void removeModel(String key) {
        preferences().edit().remove(key).commit();
    }

    public static String getString(int id) {
        return activity.getString(id);
    }

    public static String getString(int id, Object... args) {
        return activity.getString(id, args);
    }

    public static void showAlert(String message) {
        // Uses the localized OK label and no action, so the button only closes the alert.
        GTDialog.show(activity, null, message, getString(R.string.button_ok), null);
    }

    public static void showAlert(String title, String message, String button, GTDialog.GTDialogAction action) {
        GTDialog.show(activity, title, message, button, action);
    }

    public static String getLocaleLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocaleLanguage(Context context) {
        // Reads the given context's configuration, which can differ from the default locale that
        // the overload above returns.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The SDK server's root URL, from the manifest meta-data, so a run can point it elsewhere.
     */
    public static String getRootURL() {
        try {
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData.getString(META_ROOT_URL);
        } catch (PackageManager.NameNotFoundException ex) {
            // An unknown package name is logged and gives null.
            throwException(ex);
            return null;
        }
    }

    public static String getTimeStamp() {
        // Whole seconds since the epoch, as text: 12345678 ms gives "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Each check returns null when the value is fine, else the message to show.
     */
    public static String checkEmail(String email) {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return getString(R.string.mess_email_invalid);
        }
        return null;
    }

    public static String checkPassword(String password) {
        // Length must be 6 to 32 inclusive: 5 or 33 characters fail, while 6 and 32 pass.
        if (password == null || password.length() < 6 || password.length() > 32) {
            return getString(R.string.mess_password_invalid);
        }
        return null;
    }

    public static String confirmPassword(String password, String confirmPassword) {
        // password must not be null; a null confirmation simply counts as a mismatch.
        if (!password.equals(confirmPassword)) {
            return getString(R.string.mess_password_not_match);
        }
        return null;
    }

    public static JSONObject convertBundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // wrap converts arrays and collections into JSON types. A value it cannot wrap
                // becomes null, and put then drops the key. A failing put is logged and the loop
                // goes on with the next key.
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (Exception ex) {
                throwException(ex);
            }
        }
        return json;
    }

    /**
     * The first IPv4 address of this device that is not a loopback one, or "".
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and addresses are scanned in enumeration order, and the first
            // non-loopback IPv4 address wins; IPv6 addresses are skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            // Errors during enumeration are logged, and the method falls through to "".
            throwException(ex);
        }
        return "";
    }

    /**
     * The active network's type name, such as "WIFI" or "MOBILE", or "NONE".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or a network that is present but not connected all
        // give "NONE".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }

    public static String getAdID() {
        // A missing advertising ID becomes "", so callers get a string rather than null.
        String adID = loadString(Defines.KEY_GAID);
        return adID == null ? "" : adID;
    }
}
