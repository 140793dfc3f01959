/*
 * Keeps one static Application. getApp falls back to RalravexApp.getApp() whenever the stored
 * value is null, including after init(null).
 */
package com.cn.ralravex.module.host.common.utils;

import android.app.Application;

import com.cn.ralravex.dashcam.mobile.RalravexApp;

/**
 * Holds the application for the other utils. Before init has run, the app's own instance is used.
 */
public final class Utils {
    private static Application sApp;

    private Utils() {
    }

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        return sApp != null ? sApp : RalravexApp.getApp();
    }
}
