package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x engine helper (the engine is not rebuilt here). It keeps the
 * background music state and records an exit request instead of ending the engine.
 */
public class Cocos2dxHelper {
    private static Activity sActivity;
    private static boolean sMusicPlaying = false;
    public static boolean sExitRequested = false;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void exitGame() {
        sExitRequested = true;
    }

    public static boolean isBackgroundMusicPlaying() {
        return sMusicPlaying;
    }

    public static void pauseBackgroundMusic() {
        sMusicPlaying = false;
    }

    public static void resumeBackgroundMusic() {
        sMusicPlaying = true;
    }
}
