package com.belberio.fbhx2;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "th.vng.sfth";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "泰国";
    public static final int VERSION_CODE = 5;
    public static final String VERSION_NAME = "1.8.0";
}
