package com.cn.ralravex.dashcam.mobile.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RadiusBackgroundSpan extends ReplacementSpan {
    private int mSize;
    private int mColor;
    private int mRadius;

    public RadiusBackgroundSpan(int color, int radius) {
        this.mColor = color;
        this.mRadius = radius;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Reserves the text width plus mRadius on each side, which draw also uses as the text's
        // left inset; 40 px of text with radius 10 takes 60 px.
        mSize = (int) (paint.measureText(text, start, end) + 2 * mRadius);
        return mSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The Paint is shared with the surrounding text, so its color is saved and restored before
        // the glyphs are drawn.
        int color = paint.getColor();
        paint.setColor(mColor);
        paint.setAntiAlias(true);// 设置画笔的锯齿效果

        int textWidth = (int) paint.measureText(text, start, end);
        RectF oval = new RectF(x, top + 1, x + textWidth + 2 * mRadius, bottom - 1);
        canvas.drawRoundRect(oval, 15, 15, paint);//两个参数是：xRadius=15.0f, yRadius=15.0f，可根据需要修改，调整圆角
        paint.setColor(color); // 恢复画笔的颜色
        canvas.drawText(text, start, end, x + mRadius, y, paint);
    }
}
