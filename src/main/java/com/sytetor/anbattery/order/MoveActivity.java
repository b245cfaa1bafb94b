/*
 * Move-alarm screen. Turning the alarm on needs a radius from the number box, and turning it off
 * sends no value. The parsed radius is kept in a field between order and saved.
 */
package com.sytetor.anbattery.order;

import android.os.Bundle;
import android.text.InputType;

import com.sytetor.anbattery.R;
import com.sytetor.anbattery.entity.K100B;

/**
 * 位移报警，半径 100~1000 米
 */
public class MoveActivity extends BaseOrderActivity {
    private int radius;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInput(R.string.order_move_hint, InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected int titleRes() {
        return R.string.order_title_move;
    }

    @Override
    protected String current(K100B k) {
        // When the alarm is on, the label includes the cached radius. Any other state falls back
        // to the open or closed text.
        return "ON".equalsIgnoreCase(k.getMoveAlarm()) ? getString(R.string.order_move_current, k.getMoveRadius()) : onOff(k.getMoveAlarm());
    }

    @Override
    protected String order(boolean on) {
        if (!on) {
            return "MOVING,OFF#";
        }
        // For example, '500' gives 'MOVING,ON,500#', while '99' or '1001' shows the hint as a
        // toast and sends nothing.
        radius = inputInt(100, 1000, R.string.order_move_hint);
        return radius < 0 ? null : "MOVING,ON," + radius + "#";
    }

    @Override
    protected void saved(K100B k, boolean on) {
        k.setMoveAlarm(state(on));
        // Turning the alarm off leaves the previous radius in the cache.
        if (on) {
            k.setMoveRadius(radius);
        }
    }
}
