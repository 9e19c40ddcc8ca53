/*
 * Implements IHoneycombMR1Support by passing each generic motion event directly to the view's own
 * dispatchGenericMotionEvent and returning its result.
 */
package com.unity3d.player;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class HoneycombMR1Support implements IHoneycombMR1Support {

    @Override
    @SuppressLint({"NewApi"})
    public boolean dispatchGenericMotionEvent(View view, MotionEvent motionEvent) {
        return view.dispatchGenericMotionEvent(motionEvent);
    }
}
