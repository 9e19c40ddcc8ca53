/*
 * Debug logging through android.util.Log; a null message is logged as "null".
 */
package vng.com.gtsdk.core.helper;

public class Log {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }
}
