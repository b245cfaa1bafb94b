/*
 * Drops repeated clicks: a click reaches onNoDoubleClick only if more than 500 ms have passed
 * since the last accepted click on the same listener instance. With lastTime at 0 the first click
 * always passes. Clicks at t and t+300 accept only the first; one at t+600 passes.
 */
package com.sytetor.anbattery.util;

import android.view.View;

/**
 * 抽象防止连点
 */

public abstract  class OnclickListeners implements View.OnClickListener{
    public static final int TIME=500;
    private  long lastTime=0;
    @Override
    public void onClick(View view) {
        long currentTime=System.currentTimeMillis();
        if(currentTime-lastTime>TIME){
            lastTime=currentTime;
            onNoDoubleClick(view);
        }

    }
    protected abstract void onNoDoubleClick(View view);
}
