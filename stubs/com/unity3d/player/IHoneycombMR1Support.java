package com.unity3d.player;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the engine's generic motion event hook, which HoneycombMR1Support implements.
 */
public interface IHoneycombMR1Support {
    boolean dispatchGenericMotionEvent(View view, MotionEvent motionEvent);
}
