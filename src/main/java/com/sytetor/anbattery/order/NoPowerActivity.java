/*
 * Screen for the power-cut alarm switch: it shows the stored state with onOff, builds the command
 * from "POWERALM" and the switch through onOffOrder, and once saved writes state(on) back into the
 * K100B.
 */
package com.sytetor.anbattery.order;

import com.sytetor.anbattery.R;
import com.sytetor.anbattery.entity.K100B;

/**
 * 断电报警
 */
public class NoPowerActivity extends BaseOrderActivity {
    @Override
    protected int titleRes() {
        return R.string.order_title_nopower;
    }

    @Override
    protected String current(K100B k) {
        return onOff(k.getPowerAlarm());
    }

    @Override
    protected String order(boolean on) {
        return onOffOrder("POWERALM", on);
    }

    @Override
    protected void saved(K100B k, boolean on) {
        k.setPowerAlarm(state(on));
    }
}
