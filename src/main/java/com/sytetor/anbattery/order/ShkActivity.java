/*
 * Screen for the shake alarm switch: it shows the stored state with onOff, builds the command from
 * "SENALM" and the switch, and once saved writes state(on) back into the K100B.
 */
package com.sytetor.anbattery.order;

import com.sytetor.anbattery.R;
import com.sytetor.anbattery.entity.K100B;

/**
 * 震动报警
 */
public class ShkActivity extends BaseOrderActivity {
    @Override
    protected int titleRes() {
        return R.string.order_title_shk;
    }

    @Override
    protected String current(K100B k) {
        return onOff(k.getShakeAlarm());
    }

    @Override
    protected String order(boolean on) {
        return onOffOrder("SENALM", on);
    }

    @Override
    protected void saved(K100B k, boolean on) {
        k.setShakeAlarm(state(on));
    }
}
