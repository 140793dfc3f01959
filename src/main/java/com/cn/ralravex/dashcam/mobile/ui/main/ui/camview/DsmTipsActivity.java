/*
 * Shows a fixed tips layout under a toolbar whose cancel action closes the screen; the toolbar is
 * moved down by the status bar height so its content sits below the status bar.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.camview;

import android.os.Bundle;
import android.view.View;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.ui.BaseActivity;
import com.cn.ralravex.dashcam.mobile.util.AppbarUtils;
import com.cn.ralravex.module.host.common.utils.BarUtils;

/**
 * @Description DSM tips page
 */
public class DsmTipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dsm_tips);
        AppbarUtils.setToolBar(this, getString(R.string.cancel), getResources().getString(R.string.interior_cam_view), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DsmTipsActivity.this.finish();
            }
        });
        View toolbar = findViewById(R.id.tool_bar);
        // Only the top padding changes; the other three sides keep the values from the layout.
        toolbar.setPadding(toolbar.getPaddingLeft(), BarUtils.getStatusBarHeight(), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
    }

}
