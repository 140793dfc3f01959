/*
 * Adjusts a Window's status and navigation bars: their colours, their icon shade and the status
 * bar's visibility. Each method acts only on the Window passed in.
 */
package com.cn.ralravex.module.host.common.utils;

import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class BarUtils {
    private BarUtils() {
    }

    /**
     * The status bar height in px from the framework dimension, 0 when it is not defined.
     */
    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        // Looks the dimension up by name in the system resources; getIdentifier gives 0 when it is
        // absent.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id != 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static void setStatusBarColor(Window window, int color) {
        // Clearing translucent status and drawing the bar background are both needed for the
        // colour to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Light mode draws dark status bar icons (API 23 and above).
     */
    public static void setStatusBarLightMode(Window window, boolean isLightMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            // Only the light-status-bar bit is changed; the other visibility flags are kept.
            int vis = decorView.getSystemUiVisibility();
            if (isLightMode) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        }
    }

    public static void setNavBarColor(Window window, int color) {
        // Without this flag the window does not draw the bar background, so the colour would not
        // show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
    }

    public static void setStatusBarVisibility(Window window, boolean isVisible) {
        if (isVisible) {
            // FLAG_FULLSCREEN hides the status bar; clearing it shows the bar again.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
