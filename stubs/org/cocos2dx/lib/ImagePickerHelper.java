package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.ReflectionHelper;

/**
 * Stand-in for the engine's image picker: keeps the path of a picked image from an activity
 * result and hands it to the Lua function once the game is back in front.
 */
public class ImagePickerHelper {
    public static final int REQUEST_PICK_IMAGE = 0x1a01;
    public static int sLuaFunction = 0;
    private static String sPickedPath = null;

    public static boolean getIsPickerComplete() {
        return sPickedPath != null;
    }

    public static void callLuaFunction() {
        ReflectionHelper.nativeCallLuaFunctionWithString(sLuaFunction, sPickedPath);
        sPickedPath = null;
    }

    public static void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            sPickedPath = data.getData().getPath();
        }
    }
}
