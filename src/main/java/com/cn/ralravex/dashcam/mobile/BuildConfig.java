package com.cn.ralravex.dashcam.mobile;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.ralravex.dashcam.mobile";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 10506;
    public static final String VERSION_NAME = "1.5.6";
}
