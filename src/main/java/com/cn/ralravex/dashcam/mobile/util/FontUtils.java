/*
 * Walks a view tree and gives every TextView in it one of the app's three preloaded typefaces,
 * chosen by an int code.
 */
package com.cn.ralravex.dashcam.mobile.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.ralravex.dashcam.mobile.RalravexApp;

public class FontUtils {

    /**
     * Codes 0, 1 and 2 select regular, medium and bold; any other code gives regular. Exceptions
     * are printed and stop the walk, so views after a failing one may keep their old font.
     */
    public static void applyFont(Context context, View view, int typeface) {
        try {
            // Containers are checked before TextView, and their children are handled recursively
            // at any depth.
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    applyFont(context, child, typeface);
                }
            } else if (view instanceof TextView) {
                switch (typeface) {
                    case 0:
                        ((TextView) view).setTypeface(RalravexApp.ali_regular);
                        break;
                    case 1:
                        ((TextView) view).setTypeface(RalravexApp.ali_medium);
                        break;
                    case 2:
                        ((TextView) view).setTypeface(RalravexApp.ali_bold);
                        break;
                    default:
                        ((TextView) view).setTypeface(RalravexApp.ali_regular);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
