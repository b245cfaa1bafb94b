/*
 * SeekBar drawn rotated by -90° so it runs bottom to top. Measuring and sizing swap width and
 * height, letting the horizontal base class lay out along the vertical axis. Touches are turned
 * into progress by hand from the y coordinate. The listener is kept here so onTouchEvent can send
 * the start and stop tracking calls itself.
 */
package com.sytetor.anbattery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

/**
 * 竖直方向的 SeekBar：底部为 0，顶部为 max
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mListener = l;
        // Also passed to the base class so onProgressChanged still fires from setProgress.
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Hands the base class the swapped size, so its track length becomes the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Swaps the measured size back, so a bar measured as 300 × 40 occupies 40 × 300.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // The rotation maps the drawing to negative x, and translating by -height brings it back
        // into view.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // 旋转后需按新尺寸重新定位滑块
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // DOWN and UP bracket the tracking calls; CANCEL ends tracking without moving the thumb.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        // Consumes every event while enabled, so a parent never receives the touch stream.
        return true;
    }

    // 按触点高度换算进度，监听器的 onProgressChanged 由 setProgress 触发
    private void trackTouch(MotionEvent event) {
        // With max 100 and height 400, a touch at y = 100 gives 100 - 25 = 75; a y outside the
        // view gives a value past 0 or max, which the base class clamps.
        setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
    }
}
