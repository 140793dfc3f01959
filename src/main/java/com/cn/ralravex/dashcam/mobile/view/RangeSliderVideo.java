/*
 * Draws a two-thumb Material range slider with its own colored thumbs painted over the base
 * drawing, the first in the start color and every later one in the end color. onDraw lets the base
 * slider draw, then drawThumbs places each value at side padding plus its normalized share of the
 * track width, with the vertical center taken from the base class's private calculateTop. When the
 * slider is disabled it first erases a circle around each value; the rounded thumb drawables are
 * then drawn on top either way.
 */
package com.cn.ralravex.dashcam.mobile.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;

import androidx.core.view.ViewCompat;

import com.cn.ralravex.dashcam.mobile.R;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.slider.RangeSlider;

import java.lang.reflect.Method;

public class RangeSliderVideo extends RangeSlider {

    /**
     * Size and corners of both drawables are fixed from getThumbRadius in init; a thumb radius
     * changed later does not resize them.
     */
    private final MaterialShapeDrawable thumbDrawable0 = new MaterialShapeDrawable();
    private final MaterialShapeDrawable thumbDrawable1 = new MaterialShapeDrawable();
    private Paint thumbPaint0, thumbPaint1;

    public RangeSliderVideo(Context context) {
        super(context);
        init(context);
    }

    public RangeSliderVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RangeSliderVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private Context context;

    private void init(Context context) {
        this.context = context;
        thumbPaint0 = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint0.setStyle(Paint.Style.FILL);
        // CLEAR erases the pixels it covers, so this paint's color does not show where it draws.
        thumbPaint0.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        thumbPaint0.setColor(getResources().getColor(R.color.thumb_video_start));
        thumbPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint1.setStyle(Paint.Style.FILL);
        thumbPaint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        thumbPaint1.setColor(getResources().getColor(R.color.thumb_video_end));

        thumbDrawable0.setShadowCompatibilityMode(MaterialShapeDrawable.SHADOW_COMPAT_MODE_ALWAYS);
        thumbDrawable1.setShadowCompatibilityMode(MaterialShapeDrawable.SHADOW_COMPAT_MODE_ALWAYS);
        thumbDrawable0.setFillColor(ColorStateList.valueOf(getResources().getColor(R.color.thumb_video_start)));
        thumbDrawable1.setFillColor(ColorStateList.valueOf(getResources().getColor(R.color.thumb_video_end)));
        // Corners of radius r on a 2r square make a circle; radius 10 gives a 20 by 20 disc.
        thumbDrawable0.setShapeAppearanceModel(
                ShapeAppearanceModel.builder()
                        .setAllCorners(CornerFamily.ROUNDED, getThumbRadius())
                        .build());
        thumbDrawable0.setBounds(0, 0, getThumbRadius() * 2, getThumbRadius() * 2);

        thumbDrawable1.setShapeAppearanceModel(
                ShapeAppearanceModel.builder()
                        .setAllCorners(CornerFamily.ROUNDED, getThumbRadius())
                        .build());
        thumbDrawable1.setBounds(0, 0, getThumbRadius() * 2, getThumbRadius() * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Base first, so the custom thumbs land on top of the default ones.
        super.onDraw(canvas);
        drawThumbs(canvas);
    }

    private Paint getPaint(int i) {
        if (i == 0) {
            return thumbPaint0;
        } else {
            return thumbPaint1;
        }
    }

    private void drawThumbs(Canvas canvas) {
        int width = getTrackWidth();
        // 0 if the reflective call fails, which puts thumb centers on the view's top edge.
        int top = parentCalculateTop();
        Log.i("Gene.Slider", "top = " + top);
        if (!this.isEnabled()) {
            int i = 0;
            for (Float value : getValues()) {
                float x = getTrackSidePadding() + (normalizeValue(value) * width);
                // Erases a disc 3 px larger in radius than the thumb around each value.
                canvas.drawCircle(x, top, getThumbRadius() + 3, getPaint(i));
                Log.i("Gene.Slider", "drawPaint  = " + i);
                i++;
            }
        }

        int i = 0;
        for (Float value : getValues()) {
            // Saved and restored per thumb so translations do not add up across thumbs.
            canvas.save();
            // Moves the 2r box to sit around x, shifted 3 px right: padding 24, width 200,
            // normalized 0.5 and radius 10 put its left edge at 24 + 100 - 10 + 3 = 117.
            canvas.translate(
                    getTrackSidePadding() + (int) (normalizeValue(value) * width) - getThumbRadius() + 3,
                    top - getThumbRadius());
            getThumbDrawable(i).draw(canvas);
            canvas.restore();
            Log.i("Gene.Slider", "drawThumb  = " + i);
            i++;
        }
    }

    // Calls the private calculateTop() of the base slider via reflection
    private int parentCalculateTop() {
        // Two levels up from the runtime class, which reaches the declaring class only for
        // RangeSliderVideo itself; a subclass would search RangeSlider instead and fall back to 0.
        Class parentClass = getClass().getSuperclass().getSuperclass();
        try {
            Method calculateTopMethod = parentClass.getDeclaredMethod("calculateTop");
            calculateTopMethod.setAccessible(true);
            return (int) calculateTopMethod.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Gene.Slider", "parentCalculateTop e = " + e.getMessage());
        }
        return 0;
    }

    private MaterialShapeDrawable getThumbDrawable(int i) {
        if (i == 0) {
            return thumbDrawable0;
        } else {
            return thumbDrawable1;
        }
    }

    private float normalizeValue(float value) {
        // Maps a value to its share of the range: from 0 to 60, value 15 gives 0.25, or 0.75 when
        // the layout is right to left.
        float normalized = (value - getValueFrom()) / (getValueTo() - getValueFrom());
        if (isRtl()) {
            return 1 - normalized;
        }
        return normalized;
    }

    final boolean isRtl() {
        return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

}
