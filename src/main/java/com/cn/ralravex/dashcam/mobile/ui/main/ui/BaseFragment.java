/*
 * Base class whose hooks are all empty. The host can call filter, selection, delete, download or
 * live-video actions on any fragment, and only subclasses that override them react.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    /**
     * Empty by default, so calling it on a fragment that doesn't override it does nothing.
     */
    public void filter(String time_type, String event_type, String camera_type) {}
    public void select_item() {}
    public void event_filter() {}
    public void download_details() {}
    public void delete_item() {}
    public void backToNormalModel(){}
    public void delete_item_cancel(){}

    public void live_video_switch(boolean left_screen) {}
}
