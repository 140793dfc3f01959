/*
 * Row model for the about-app list. item_type holds one of the TYPE_ constants, and the other
 * fields carry the row's icons, texts and expand state. setSpread keeps the right-hand arrow icon
 * in step with the expanded flag.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.aboutapp;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.service.data.P2PCV100Camera;

public class AboutAppEntity {

    public static final int TYPE_CAMERA_HEADER = 0;
    public static final int TYPE_CAMERA_INFO = 1;
    public static final int TYPE_LANGUAGE = 2;
    public static final int TYPE_VERSION = 3;
    public static final int TYPE_GUIDE = 4;

    public static final int TYPE_POLICY = 5;
    public static final int TYPE_NORMAL = 5;

    /**
     * These ints hold drawable or mipmap resource ids, and they are 0 until set.
     */
    private int icon, item_type, right_icon, middle_icon;

    /**
     * Starts collapsed, but right_icon stays 0 until setSpread is first called.
     */
    private boolean isSpread = false;
    private CharSequence title, sub_title;

    /**
     * Public and set directly by callers, with no setter.
     */
    public P2PCV100Camera pcv100Camera;

    public boolean isSpread() {
        return isSpread;
    }

    /**
     * Example: setSpread(true) stores icon_up and setSpread(false) stores icon_down.
     */
    public void setSpread(boolean spread) {
        isSpread = spread;
        if (spread){
            setRight_icon(R.mipmap.icon_up);
        }else {
            setRight_icon(R.mipmap.icon_down);
        }
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getSub_title() {
        return sub_title;
    }

    public void setSub_title(CharSequence sub_title) {
        this.sub_title = sub_title;
    }

    public int getRight_icon() {
        return right_icon;
    }

    /**
     * Calling this directly can leave the icon out of step with isSpread until the next setSpread.
     */
    public void setRight_icon(int right_icon) {
        this.right_icon = right_icon;
    }

    public void setMiddle_icon(int icon){
        this.middle_icon = icon;
    }
}
