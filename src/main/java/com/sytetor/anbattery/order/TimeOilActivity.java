/*
 * Screen for a timed oil and power cut: on checks the typed time and sends "TIMERELAY,HH:mm#", and
 * off sends "TIMERELAY,OFF#". Saving stores the time, or "OFF" after cancelling, in the K100B
 * timer field.
 */
package com.sytetor.anbattery.order;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;

import com.sytetor.anbattery.R;
import com.sytetor.anbattery.entity.K100B;
import com.sytetor.anbattery.util.ToastUtil;

/**
 * 定时油电控制：到时间(HH:mm)断开油电，或取消定时
 */
public class TimeOilActivity extends BaseOrderActivity {
    /**
     * Keeps the validated input from order so saved stores the same text that was sent.
     */
    private String time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchText(R.string.order_set, R.string.order_clear);
        showInput(R.string.order_time_hint, InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
    }

    @Override
    protected int titleRes() {
        return R.string.order_title_time;
    }

    @Override
    protected String current(K100B k) {
        String t = k.getTimerRelay();
        // An empty value or "OFF" in any letter case shows as closed; any other value is shown
        // inside the time text.
        return TextUtils.isEmpty(t) || "OFF".equalsIgnoreCase(t) ? getString(R.string.order_close) : getString(R.string.order_time_current, t);
    }

    @Override
    protected String order(boolean on) {
        if (!on) {
            return "TIMERELAY,OFF#";
        }
        time = input();
        // The hour needs two digits from 00 to 23 and the minute 00 to 59: "09:30" passes, while
        // "9:30" and "24:00" fail.
        if (!time.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.order_time_hint));
            return null;
        }
        return "TIMERELAY," + time + "#";
    }

    @Override
    protected void saved(K100B k, boolean on) {
        // Off stores "OFF", which current reads back as closed.
        k.setTimerRelay(on ? time : "OFF");
    }
}
