/*
 * Scales inflated layouts from the design size to the device's screen. Each adapterView method
 * inflates a layout, computes a ratio from the display metrics and walks the view tree once,
 * rewriting every positive width and height. Margins, padding and text sizes are left as inflated.
 */
package com.cn.ralravex.dashcam.mobile.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fits layouts made for a design screen (750 x 1334 px) to the device. The layouts are written in
 * dp for that design at 2 px per dp (375 x 667 dp); explicit widths and heights are scaled from it.
 */
public class ScreenAdapterUtils {
    private final Context context;
    private final int designWidth;
    private final int designHeight;

    private ScreenAdapterUtils(Context context, int designWidth, int designHeight) {
        this.context = context;
        this.designWidth = designWidth;
        this.designHeight = designHeight;
    }

    /**
     * One per caller, inflating against the context given (the Activity).
     */
    public static ScreenAdapterUtils getInstance(Context context, int designWidth, int designHeight) {
        return new ScreenAdapterUtils(context, designWidth, designHeight);
    }

    /**
     * Inflates the layout, scaling widths by the screen's width and heights by its height.
     */
    public View adapterViewWH(int layout) {
        // Inflated without a parent, the root may carry no LayoutParams, which scale tolerates.
        View view = LayoutInflater.from(context).inflate(layout, null);
        scale(view, widthScale(), heightScale());
        return view;
    }

    /**
     * Inflates the layout, scaling widths and heights both by the screen's width.
     */
    public View adapterViewW(int layout) {
        View view = LayoutInflater.from(context).inflate(layout, null);
        scale(view, widthScale(), widthScale());
        return view;
    }

    /**
     * A size in design px as device px, e.g. 500 on a 1080 px wide screen gives 720.
     */
    public int getScaledSize(int designPx) {
        return Math.round(designPx * (float) getScreenWidth() / designWidth);
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private float widthScale() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Screen width over the design width in px at this density. For example, 1080 px at
        // density 3 gives 1080 / (375 × 3) = 0.96, so a 375 dp view (1125 px) becomes 1080 px.
        return dm.widthPixels / (designWidth / 2f * dm.density);
    }

    private float heightScale() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels / (designHeight / 2f * dm.density);
    }

    private static void scale(View view, float sw, float sh) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Only fixed sizes are scaled: MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 keep their
            // meaning. The floor of 1 keeps a tiny size from rounding to 0.
            if (lp.width > 0) {
                lp.width = Math.max(1, Math.round(lp.width * sw));
            }
            if (lp.height > 0) {
                lp.height = Math.max(1, Math.round(lp.height * sh));
            }
        }
        // Recurses into every child with the same factors, so the whole tree shares one ratio.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scale(group.getChildAt(i), sw, sh);
            }
        }
    }
}
