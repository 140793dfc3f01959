/*
 * Supplies the four guide pages to the ViewPager, each a GuidFragment built with its own image
 * resource.
 */
package com.cn.ralravex.dashcam.mobile.ui.guidlist.ui.main;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cn.ralravex.dashcam.mobile.R;

public class GuidPagerAdapter extends FragmentPagerAdapter {

    public GuidPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for a position with no fragment in the manager yet.
        // Any position outside 0 to 3 falls through to the page-one image.
        switch (position){
            case 0:
                return GuidFragment.getInstance(R.mipmap.guid_list_page_one);
            case 1:
                return GuidFragment.getInstance(R.mipmap.guid_list_page_two);
            case 2:
                return GuidFragment.getInstance(R.mipmap.guid_list_page_three);
            case 3:
                return GuidFragment.getInstance(R.mipmap.guid_list_page_four);
        }

        return GuidFragment.getInstance(R.mipmap.guid_list_page_one);
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of switch cases and to the four dots GuidFragment sets.
        return 4;
    }
}
