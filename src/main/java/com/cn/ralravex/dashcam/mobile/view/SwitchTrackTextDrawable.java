/*
 * Draws two labels across its bounds for use behind a switch, one label per half. Colour and a 12
 * sp text size are set once; alpha and colour filter changes go to the same Paint and trigger a
 * redraw.
 */
package com.cn.ralravex.dashcam.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cn.ralravex.dashcam.mobile.R;

/**
 * A switch track label: the left text centred in the left half of the bounds, the right text in
 * the right half.
 */
public class SwitchTrackTextDrawable extends Drawable {
    private final String leftText;
    private final String rightText;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwitchTrackTextDrawable(Context context, String leftText, String rightText) {
        this.leftText = leftText;
        this.rightText = rightText;
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // scaledDensity makes the size follow the user's font scale.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect b = getBounds();
        // This baseline centres the glyphs vertically: with ascent -28 and descent 8, y sits 10 px
        // below the centre.
        float y = b.exactCenterY() - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(leftText, b.left + b.width() / 4f, y, paint);
        canvas.drawText(rightText, b.left + b.width() * 3 / 4f, y, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only text is painted, so the rest of the bounds stays see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
