package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Stand-in for the game engine's host activity (the engine is not rebuilt here). Its content view
 * is a plain surface, and work for the engine's GL thread runs on the main looper.
 */
public class UnityPlayerNativeActivity extends Activity {
    protected UnityPlayer mUnityPlayer;
    private final Handler glThread = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }

    public void exitGame() {
        Cocos2dxHelper.exitGame();
    }
}
