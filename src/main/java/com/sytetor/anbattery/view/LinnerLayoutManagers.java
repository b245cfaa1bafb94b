/*
 * LinearLayoutManager that catches an IndexOutOfBoundsException thrown while laying out children,
 * logs it and skips that pass instead of crashing.
 */
package com.sytetor.anbattery.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

/**
 * 车辆列表用的 LinearLayoutManager；列表先被清空、稍后才通知刷新时，避免布局越界崩溃
 */
public class LinnerLayoutManagers extends LinearLayoutManager {

    public LinnerLayoutManagers(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught; any other exception still propagates.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("LinnerLayoutManagers", e.toString());
        }
    }
}
