/*
 * Package-private Unity player flags: release build, debug mode off, and a product version string.
 */
package com.unity3d.player;

public class CPPConstants {
    static final boolean UNITY_DEVELOPMENT_PLAYER = false;
    static final String UNITY_PRODUCT_VERSION = "4.3.1f";
    static final boolean UNITY_DEBUG_MODE = false;
}
