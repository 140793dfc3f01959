/*
 * Shows a web page whose address arrives as a string extra stored under the Intent.ACTION_SEND
 * key. The WebView has zooming, a wide viewport, file access and JavaScript turned on. Above it
 * sits a toolbar whose left button, labelled with the cancel string, closes the screen and whose
 * title is the policy statement.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.ui.BaseActivity;
import com.cn.ralravex.dashcam.mobile.util.AppbarUtils;
import com.cn.ralravex.module.host.common.utils.BarUtils;

public class WebActivity extends BaseActivity {

    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // The arguments are the activity, the left button label, the title and the click handler.
        // The handler only finishes the activity.
        AppbarUtils.setToolBar(WebActivity.this,getString(R.string.cancel),getResources().getString(R.string.policy_statement), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        web_view = findViewById(R.id.web_view);
        // The address is read from the extra keyed by the Intent.ACTION_SEND constant string, not
        // from an Intent action.
        web_view.loadUrl(getIntent().getStringExtra(Intent.ACTION_SEND));//进行WEB格式的加载
        web_view.setWebChromeClient(new WebChromeClient());//加载ChromeClient客户端
        WebSettings settings = web_view.getSettings();//取得WebSettings客户端
        settings.setBuiltInZoomControls(true);//设置是否可以支持缩放
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);//设置是否允许访问文件
        settings.setDisplayZoomControls(false);//设置缩放控件是否可见
        settings.setLoadWithOverviewMode(true);//如果页面大于WebView窗口，允许页面展示概览模式
        settings.setJavaScriptEnabled(true);//可以让页面使用JavaScript语言实现效果

        View tool_bar = findViewById(R.id.tool_bar);
        // Only the top padding changes: it is set to the status bar height, so the toolbar content
        // sits below the status bar while the other three sides keep their padding.
        tool_bar.setPadding(tool_bar.getPaddingLeft(), BarUtils.getStatusBarHeight(), tool_bar.getPaddingRight(), tool_bar.getPaddingBottom());
    }
}
