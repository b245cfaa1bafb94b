/*
 * Overspeed alarm screen. Turning the alarm on needs a limit from the number box, and turning it
 * off sends no value. The parsed limit is kept in a field between order and saved.
 */
package com.sytetor.anbattery.order;

import android.os.Bundle;
import android.text.InputType;

import com.sytetor.anbattery.R;
import com.sytetor.anbattery.entity.K100B;

/**
 * 超速报警，限速 1~255 km/h
 */
public class MoreSpeedActivity extends BaseOrderActivity {
    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInput(R.string.order_speed_hint, InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected int titleRes() {
        return R.string.order_title_speed;
    }

    @Override
    protected String current(K100B k) {
        // When the alarm is on, the label includes the cached limit. Any other state falls back to
        // the open or closed text.
        return "ON".equalsIgnoreCase(k.getSpeedAlarm()) ? getString(R.string.order_speed_current, k.getSpeedLimit()) : onOff(k.getSpeedAlarm());
    }

    @Override
    protected String order(boolean on) {
        if (!on) {
            return "SPEED,OFF#";
        }
        // For example, input '80' gives 'SPEED,ON,80#', while '0' or '256' shows the hint as a
        // toast and sends nothing.
        limit = inputInt(1, 255, R.string.order_speed_hint);
        return limit < 0 ? null : "SPEED,ON," + limit + "#";
    }

    @Override
    protected void saved(K100B k, boolean on) {
        k.setSpeedAlarm(state(on));
        // Turning the alarm off leaves the previous limit in the cache.
        if (on) {
            k.setSpeedLimit(limit);
        }
    }
}
