/*
 * Wraps one private preferences file for string settings, created on first use.
 */
package com.cn.ralravex.module.host.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Default preferences of the app ("spUtils").
 */
public final class SPUtils {
    private static SPUtils sInstance;
    private final SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    /**
     * Synchronized so that two first callers can't create two instances.
     */
    public static synchronized SPUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SPUtils(Utils.getApp().getSharedPreferences("spUtils", Context.MODE_PRIVATE));
        }
        return sInstance;
    }

    public String getString(String key, String defaultValue) {
        // Returns defaultValue when the key is absent.
        return sp.getString(key, defaultValue);
    }

    public void put(String key, String value) {
        // apply saves in the background; the in-memory value is readable at once.
        sp.edit().putString(key, value).apply();
    }
}
