/*
 * Circular level gauge: setPercent stores a 0..1 value and redraws, and onDraw clips to the
 * largest centered circle, paints a pale background and fills upward from the bottom.
 */
package com.sytetor.anbattery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形电量水位图：按 0..1 的电量从底部填充
 */
public class MySinkingView extends View {

    private float mPercent;
    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path clipPath = new Path();

    public MySinkingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(Color.rgb(0xDD, 0xEE, 0xDD));
        fillPaint.setColor(Color.rgb(0x3C, 0xB3, 0x71));
    }

    /**
     * 设置电量，0..1
     */
    public void setPercent(float percent) {
        mPercent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        // Save and restore keep the circular clip from affecting anything drawn after this view.
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.clipPath(clipPath);
        canvas.drawCircle(cx, cy, r, bgPaint);
        // 水位高度 = 直径 * 电量
        canvas.drawRect(cx - r, cy + r - 2 * r * mPercent, cx + r, cy + r, fillPaint);
        canvas.restore();
    }
}
