/*
 * Screen for cutting or reconnecting oil and power: the switch reads cut/connect, a relay value of
 * 1 displays as cut and any other value as connected, on sends "BRELAY,1#" and off "BRELAY,0#",
 * and the save stores relay 1 or 0 to match.
 */
package com.sytetor.anbattery.order;

import android.os.Bundle;

import com.sytetor.anbattery.R;
import com.sytetor.anbattery.entity.K100B;

/**
 * 油电控制：断开(BRELAY,1#)或连接(BRELAY,0#)
 */
public class OilContralActivity extends BaseOrderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchText(R.string.order_cut, R.string.order_connect);
    }

    @Override
    protected int titleRes() {
        return R.string.order_title_oil;
    }

    @Override
    protected String current(K100B k) {
        return getString(k.getRelay() == 1 ? R.string.order_oil_cut : R.string.order_oil_connect);
    }

    @Override
    protected String order(boolean on) {
        return on ? "BRELAY,1#" : "BRELAY,0#";
    }

    @Override
    protected void saved(K100B k, boolean on) {
        k.setRelay(on ? 1 : 0);
    }
}
