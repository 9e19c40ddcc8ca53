package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for the engine's player view: a plain surface that remembers whether it was quit.
 */
public class UnityPlayer extends SurfaceView {
    public static Activity currentActivity;
    public boolean isQuit = false;

    public UnityPlayer(Context context) {
        super(context);
    }

    public void quit() {
        isQuit = true;
    }
}
