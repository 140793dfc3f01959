/*
 * Shows a four-page connection guide in a ViewPager built by GuidPagerAdapter. Opening the screen
 * stores "guid" = true in shared preferences, whether or not every page is viewed. The toolbar's
 * cancel button, wired to onClick, steps back one page, or closes the screen from the first page.
 */
package com.cn.ralravex.dashcam.mobile.ui.guidlist;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.ui.BaseActivity;
import com.cn.ralravex.dashcam.mobile.ui.guidlist.ui.main.GuidPagerAdapter;
import com.cn.ralravex.dashcam.mobile.util.AppbarUtils;
import com.cn.ralravex.dashcam.mobile.util.SharedPreferencesUtils;
import com.cn.ralravex.module.host.common.utils.BarUtils;

public class GuidListActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guid_list);

        // Passing this as the listener routes the toolbar's cancel tap to onClick below.
        AppbarUtils.setToolBar(this, getResources().getString(R.string.cancel),
                getResources().getString(R.string.connection_guide), this);
        GuidPagerAdapter adapter = new GuidPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        // Written on every onCreate, before the user has moved past the first page.
        SharedPreferencesUtils.getInstance(getApplicationContext()).put("guid", true);

        View view = findViewById(R.id.tool_bar);
        // Adds the status bar height to the toolbar's top padding and keeps its other padding, so
        // the content starts below the status bar.
        view.setPadding(view.getPaddingLeft(), BarUtils.getStatusBarHeight(),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    @Override
    public void onClick(View v) {
        // Example: on page 2 a tap shows page 1. On page 0 it finishes the activity instead.
        int current = viewPager.getCurrentItem();
        if (current == 0){
            finish();
        }else {
            viewPager.setCurrentItem(current -1);
        }
    }

    /**
     * The page-change callbacks are empty, so swiping triggers nothing beyond the fragments' own
     * content.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
