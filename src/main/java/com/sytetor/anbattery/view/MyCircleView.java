/*
 * Custom view that draws a white anti-aliased ring on every draw pass. The ring has a stroke width
 * of 10 and a radius of 100 pixels, and is centred at (200, 200) in view coordinates. Its position
 * ignores the view's measured size.
 */
package com.sytetor.anbattery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class MyCircleView extends android.view.View {

    public MyCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void drawCicre(Canvas canvas){
        // A new Paint is built on each draw call, so no paint state carries over between frames.
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(10);
        //设置画笔样式为空心圆
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(200,200,100,paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCicre(canvas);
    }
}
