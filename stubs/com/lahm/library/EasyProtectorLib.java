package com.lahm.library;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the emulator check library (not served here): looks for emulator signs in the
 * device's Build fields and reports what it found.
 */
public class EasyProtectorLib {
    /**
     * Decides from five Build fields alone, unlike the library, which reads system properties and
     * also checks the baseband, sensors and camera flash support.
     */
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        StringBuilder found = new StringBuilder();
        check(found, "FINGERPRINT", Build.FINGERPRINT, Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("unknown"));
        check(found, "MODEL", Build.MODEL, Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for"));
        check(found, "MANUFACTURER", Build.MANUFACTURER, Build.MANUFACTURER.contains("Genymotion"));
        check(found, "HARDWARE", Build.HARDWARE, Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu") || Build.HARDWARE.equals("vbox86"));
        check(found, "PRODUCT", Build.PRODUCT, Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("emulator"));
        boolean emulator = found.length() > 0;
        if (callback != null) {
            callback.findEmulator(emulator ? "emulator: " + found : "device: " + Build.BRAND + " " + Build.MODEL);
        }
        return emulator;
    }

    private static void check(StringBuilder found, String name, String value, boolean sign) {
        if (sign) {
            found.append(name).append('=').append(value).append(' ');
        }
    }
}
