/*
 * Reserves a gap after each list item and paints that gap as a divider. getItemOffsets opens the
 * gap and onDraw fills it, so both rely on hasDivider to agree on which items get one. The
 * thickness and colour are fixed at construction.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin light-gray divider after each item: below it in a vertical list, right of it otherwise.
 * drawLast also puts one after the last item.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final boolean vertical;
    private final boolean drawLast;
    private final int size;
    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, boolean vertical, boolean drawLast) {
        this.vertical = vertical;
        this.drawLast = drawLast;
        // About half a dp and never less than one pixel: density 3 gives round(1.5) = 2 px, and
        // density 1 or 2 gives 1 px.
        this.size = Math.max(1, Math.round(0.5f * context.getResources().getDisplayMetrics().density));
        paint.setColor(0xFFE5E5E5);
    }

    /**
     * False for a view with no adapter position, such as one being removed. Unless drawLast is
     * set, it is also false for the last item: with 5 items, only positions 0 to 3 qualify.
     */
    private boolean hasDivider(View child, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        return position != RecyclerView.NO_POSITION && (drawLast || position < state.getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!hasDivider(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else if (vertical) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, state)) {
                continue;
            }
            if (vertical) {
                // The translation is added so the divider moves with an item that is being
                // animated.
                int top = child.getBottom() + Math.round(child.getTranslationY());
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                int left = child.getRight() + Math.round(child.getTranslationX());
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
