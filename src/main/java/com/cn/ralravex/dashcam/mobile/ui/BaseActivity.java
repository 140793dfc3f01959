/*
 * A base screen for the app's activities, shared by GuidActivity and LaunchActivity. onCreate sets
 * up the 750x1334 screen adapter, colours the status and navigation bars, creates the Handler and
 * goes full screen. onResume starts a repeating two-second call to
 * RalravexApp.refreshSelectedDeviceInfo, and onStop clears isForground so the chain stops
 * rescheduling. getResources is overridden so that text is never scaled by the system font size.
 * The Handler must exist before onResume, which is why onCreate creates it.
 */
package com.cn.ralravex.dashcam.mobile.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cn.ralravex.dashcam.mobile.RalravexApp;
import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.util.AppbarUtils;
import com.cn.ralravex.dashcam.mobile.util.ScreenAdapterUtils;
import com.cn.ralravex.module.host.common.utils.BarUtils;

public class BaseActivity extends AppCompatActivity {
    protected ScreenAdapterUtils screenAdapterUtils;
    /**
     * Only onResume and onStop change this flag; heartBeatRequest reads it to decide whether to
     * post itself again.
     */
    boolean isForground = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses pass their layouts through this instance, built from a 750x1334 design size,
        // before calling setContentView.
        screenAdapterUtils = ScreenAdapterUtils.getInstance(BaseActivity.this, 750, 1334);
        BarUtils.setStatusBarColor(this.getWindow(), getResources().getColor(R.color.colorAppBar));
        BarUtils.setStatusBarLightMode(this.getWindow(), true);
        BarUtils.setNavBarColor(this.getWindow(), getResources().getColor(R.color.colorAppBar));
        // The Handler is created here so that it exists before onResume first posts the heartbeat.
        handler = new Handler();
        AppbarUtils.fullScreen(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ViewGroup toolBar = findViewById(R.id.tool_bar);
        if (null != toolBar && toolBar instanceof Toolbar) {
        }
    }

    private Handler handler;
    // Refreshes the selected device info every 2 seconds while the activity is in the foreground
    private Runnable heartBeatRequest = new Runnable() {
        @Override
        public void run() {
            RalravexApp.refreshSelectedDeviceInfo();
            // After onStop, a run that is already posted still fires once and refreshes, but it
            // does not post itself again.
            if (isForground) {
                handler.postDelayed(this, 2000);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        isForground = true;
        // Removing any pending run first keeps exactly one chain alive. Without it, a resume that
        // is not preceded by onStop would start a second chain beside the first, and the refresh
        // would run twice every two seconds.
        handler.removeCallbacks(heartBeatRequest);
        handler.postDelayed(heartBeatRequest, 2000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForground = false;
    }

    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        return super.createConfigurationContext(overrideConfiguration);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getResources is called here for its side effect of forcing the font scale back to 1
        // before the superclass handles the change.
        if (newConfig.fontScale != 1)
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    // Keeps the font scale fixed at 1 regardless of the system font size setting
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        try {
            Configuration config = res.getConfiguration();
            DisplayMetrics dm = res.getDisplayMetrics();
            // The density used for scaled text is set equal to the plain density. For example,
            // with a fontScale of 1.3 and a density of 3.0, scaledDensity becomes 3.0 rather than
            // 3.9.
            if (config.fontScale != 1) {
                config.fontScale = 1;

                res = createConfigurationContext(config).getResources();
                dm.scaledDensity = dm.density * config.fontScale;
            }
        } catch (Exception e) {
        }
        return res;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
