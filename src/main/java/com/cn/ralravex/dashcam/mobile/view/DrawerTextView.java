/*
 * Shows a drawer entry whose selected state flips on every click and restyles its typeface, text
 * color and background. Pairing entries with setMutuallyExclusive makes selecting one deselect the
 * other, but only in the direction set, so each side must be paired for both to exclude. Selecting
 * notifies the OnClickType callback; deselecting does not. getEventType turns the state into a
 * string fragment.
 */
package com.cn.ralravex.dashcam.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.cn.ralravex.dashcam.mobile.RalravexApp;
import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.module.host.communication.file.EventConstants;

public class DrawerTextView extends AppCompatTextView {
    private boolean isSelect = false;
    private DrawerTextView mutuallyExclusive;
    private OnClickType clickType;
    private EventConstants event_type;

    public DrawerTextView(Context context) {
        super(context);
        init();
    }

    public DrawerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.drawer_select_item_theme);
        setTextColor(getResources().getColor(R.color.drawer_text_normal));
        setSingleLine(true);
        setOnClickListener(clickListener);
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
        if (select) {
            setTypeface(RalravexApp.ali_medium);
            setTextColor(getResources().getColor(R.color.drawer_text_selected));
            setBackgroundResource(R.drawable.drawer_select_item_theme_select);
            // Does not loop back, since the false branch never touches the partner.
            if (mutuallyExclusive != null) {
                mutuallyExclusive.setSelect(false);
            }
            if (clickType != null) {
                // Runs for programmatic selection too, not only for clicks.
                clickType.onTypeClick(this);
            }
        } else {
            setTypeface(RalravexApp.ali_regular);
            setBackgroundResource(R.drawable.drawer_select_item_theme);
            setTextColor(getResources().getColor(R.color.drawer_text_normal));
        }
    }

    /**
     * Clicking a selected entry deselects it, which fires no callback.
     */
    private final View.OnClickListener clickListener = view -> setSelect(!isSelect);

    public void setMutuallyExclusive(DrawerTextView otherView) {
        mutuallyExclusive = otherView;
    }

    public void setClickType(OnClickType clickType) {
        this.clickType = clickType;
    }

    public void setEventType(EventConstants event_type) {
        this.event_type = event_type;
    }

    public String getEventType() {
        // Selected gives the event value followed by a colon, unselected gives just a colon;
        // setEventType must come before this is read while selected.
        return isSelect ? event_type.value + ":" : ":";
    }

    public interface OnClickType {
        void onTypeClick(View view);
    }


}
