/*
 * Low-battery alarm screen. It toggles BATALM and keeps the cached low-power alarm as ON or OFF.
 */
package com.sytetor.anbattery.order;

import com.sytetor.anbattery.R;
import com.sytetor.anbattery.entity.K100B;

/**
 * 低电报警
 */
public class LowPowerActivity extends BaseOrderActivity {
    @Override
    protected int titleRes() {
        return R.string.order_title_lowpower;
    }

    @Override
    protected String current(K100B k) {
        return onOff(k.getLowPowerAlarm());
    }

    @Override
    protected String order(boolean on) {
        // For example, off gives 'BATALM,OFF#'. The device keyword differs from the K100B field
        // name.
        return onOffOrder("BATALM", on);
    }

    @Override
    protected void saved(K100B k, boolean on) {
        k.setLowPowerAlarm(state(on));
    }
}
