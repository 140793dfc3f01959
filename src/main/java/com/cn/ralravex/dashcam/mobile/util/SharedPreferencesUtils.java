/*
 * Keeps one process-wide handle to a private preferences file and writes boolean flags to it.
 */
package com.cn.ralravex.dashcam.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences file "sp_ralravex_app".
 */
public class SharedPreferencesUtils {
    private static SharedPreferencesUtils instance;
    private final SharedPreferences sp;

    private SharedPreferencesUtils(Context context) {
        // The application context is used so the singleton holds no Activity. The first caller's
        // context decides; later contexts are ignored.
        sp = context.getApplicationContext().getSharedPreferences("sp_ralravex_app", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesUtils(context);
        }
        return instance;
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
