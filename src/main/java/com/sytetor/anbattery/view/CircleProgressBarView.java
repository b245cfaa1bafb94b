/*
 * Draws a gray full ring, a green arc that sweeps clockwise from the top in proportion to
 * mProgress, and the whole percentage centered as text. setProgressWithAnimation only builds an
 * animator from 0 to the target over 1500 ms, so startProgressAnimation must be called afterwards.
 * Each frame stores the value, tells the listener and redraws. Pause, resume and stop act only
 * when an animator exists and is in a matching state.
 */
package com.sytetor.anbattery.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，进度 0..100，由 ValueAnimator 驱动
 */
public class CircleProgressBarView extends View {

    /**
     * Current value, normally 0..100; onDraw maps it to degrees and to the label.
     */
    private float mProgress;
    private ValueAnimator mAnimator;
    private ProgressListener mProgressListener;
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();

    public interface ProgressListener {
        void currentProgressListener(float progress);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke of 8 dp in pixels, shared by the ring and the arc so they overlap exactly.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(Color.rgb(0x3C, 0xB3, 0x71));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgressListener(ProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * 设置目标进度，由 startProgressAnimation 从 0 开始播放
     */
    public void setProgressWithAnimation(int percent) {
        // Cancels any earlier animator first so two animators never write mProgress together.
        stopProgressAnimation();
        mAnimator = ValueAnimator.ofFloat(0, percent);
        mAnimator.setDuration(1500);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                if (mProgressListener != null) {
                    mProgressListener.currentProgressListener(mProgress);
                }
                invalidate();
            }
        });
    }

    public void startProgressAnimation() {
        if (mAnimator != null) {
            mAnimator.start();
        }
    }

    public void pauseProgressAnimation() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.pause();
        }
    }

    public void resumeProgressAnimation() {
        if (mAnimator != null && mAnimator.isPaused()) {
            mAnimator.resume();
        }
    }

    public void stopProgressAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the oval by half a stroke so the outer edge of the stroke stays inside the view.
        float half = ringPaint.getStrokeWidth() / 2;
        // Uses a square of the shorter side anchored at the top-left, so a wide view draws the
        // ring at its left.
        float size = Math.min(getWidth(), getHeight());
        mRect.set(half, half, size - half, size - half);
        canvas.drawArc(mRect, 0, 360, false, ringPaint);
        // Starts at -90°, the top; progress 25 sweeps 90° to the right side.
        canvas.drawArc(mRect, -90, 360 * mProgress / 100f, false, arcPaint);
        // Shifts the baseline by half of ascent plus descent to center the text vertically; the
        // int cast truncates, so 99.7 shows "99%".
        canvas.drawText((int) mProgress + "%", size / 2, size / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
