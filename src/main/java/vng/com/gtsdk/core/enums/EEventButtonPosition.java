/*
 * Four corner positions, each holding the Gravity flags that pin an event button to that corner.
 */
package vng.com.gtsdk.core.enums;

import android.view.Gravity;

public enum EEventButtonPosition {
    TOP_LEFT(Gravity.TOP | Gravity.LEFT),
    TOP_RIGHT(Gravity.TOP | Gravity.RIGHT),
    BOTTOM_LEFT(Gravity.BOTTOM | Gravity.LEFT),
    BOTTOM_RIGHT(Gravity.BOTTOM | Gravity.RIGHT);

    public final int gravity;

    EEventButtonPosition(int gravity) {
        this.gravity = gravity;
    }
}
