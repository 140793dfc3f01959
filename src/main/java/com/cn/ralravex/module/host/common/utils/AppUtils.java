/*
 * Reads the package name from the Context that Utils.getApp returns.
 */
package com.cn.ralravex.module.host.common.utils;

public final class AppUtils {
    /**
     * The private constructor leaves only the static helper to call.
     */
    private AppUtils() {
    }

    /**
     * The installed package name, e.g. "com.ralravex.dashcam.mobile".
     */
    public static String getAppPackageName() {
        return Utils.getApp().getPackageName();
    }
}
