/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.belberio.fbhx2;

public final class Manifest {
    public static final class permission {
        public static final String bridge = "th.vng.sfth.andpermission.bridge";
    }
}
