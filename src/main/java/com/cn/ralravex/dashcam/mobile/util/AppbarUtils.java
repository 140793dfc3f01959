/*
 * Sets up the activity window and the shared toolbar. fullScreen lets content draw under a
 * transparent status bar and keeps the previous decor flags in a static field. setToolBar fills
 * the back button, tips text and centred title views, which must exist in the activity's current
 * layout.
 */
package com.cn.ralravex.dashcam.mobile.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cn.ralravex.dashcam.mobile.R;

public class AppbarUtils {

    /**
     * Holds the decor view's system UI flags as they were just before the last fullScreen call on
     * Lollipop or later; nothing in this class reads it back.
     */
    public static int systemUiVisibility;

    public static void fullScreen(Activity activity){
        try {
            Window window = activity.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = window.getDecorView();
                // Captured before the flags are overwritten, because setSystemUiVisibility
                // replaces the whole flag set rather than adding to it.
                systemUiVisibility = decorView.getSystemUiVisibility();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                // The status bar colour set on the next line is only drawn when the window owns
                // the system bar backgrounds.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                // Before Lollipop a colour cannot be set, so a translucent status bar is used
                // instead.
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(attributes);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each of back_button, cancel_tips and title is looked up on every call, so the layout must
     * contain all three or a null lookup fails the call. A null listener hides the back button.
     */
    public static void setToolBar(AppCompatActivity appCompatActivity, CharSequence tips, CharSequence title, View.OnClickListener onClickListener){
        if(onClickListener != null){
            appCompatActivity.findViewById(R.id.back_button).setVisibility(View.VISIBLE);
            appCompatActivity.findViewById(R.id.back_button).setOnClickListener(onClickListener);
        }else{
            appCompatActivity.findViewById(R.id.back_button).setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(tips)){
            TextView cancelTips = appCompatActivity.findViewById(R.id.cancel_tips);
            cancelTips.setText(tips);
        }else{
            TextView cancelTips = appCompatActivity.findViewById(R.id.cancel_tips);
            cancelTips.setText("");
        }

        TextView titleView = appCompatActivity.findViewById(R.id.title);
        // The title's layout params are replaced on every call so it stays wrap-content and
        // centred in the toolbar.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        titleView.setLayoutParams(layoutParams);
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }else{
            titleView.setText("");
        }
    }

}
