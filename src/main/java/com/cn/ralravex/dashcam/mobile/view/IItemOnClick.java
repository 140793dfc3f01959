/*
 * Callback for a list item click, giving the view, the item and its position.
 */
package com.cn.ralravex.dashcam.mobile.view;

import android.view.View;

public interface IItemOnClick<T> {
    public void itemCLick(View view, T t, int position);
}
