/*
 * Center-number setting screen. The on button sends a number and the off button clears it.
 */
package com.sytetor.anbattery.order;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;

import com.sytetor.anbattery.R;
import com.sytetor.anbattery.entity.K100B;
import com.sytetor.anbattery.util.ToastUtil;

/**
 * 中心号码：设置或清除
 */
public class CenterNubActivity extends BaseOrderActivity {
    /**
     * Number accepted by the latest order(true). saved reads it, so the cache holds what was sent.
     */
    private String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchText(R.string.order_set, R.string.order_clear);
        showInput(R.string.order_center_hint, InputType.TYPE_CLASS_PHONE);
    }

    @Override
    protected int titleRes() {
        return R.string.order_title_center;
    }

    @Override
    protected String current(K100B k) {
        return TextUtils.isEmpty(k.getCenter()) ? getString(R.string.order_none) : k.getCenter();
    }

    @Override
    protected String order(boolean on) {
        // Clearing needs no input, so an empty or invalid field does not block it.
        if (!on) {
            return "CENTER,D#";
        }
        number = input();
        // An optional leading plus, then 3 to 20 digits. For example, '+123456' passes, while '12'
        // or '12-34' fails.
        if (!number.matches("\\+?\\d{3,20}")) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.order_number_wrong));
            return null;
        }
        return "CENTER,A," + number + "#";
    }

    @Override
    protected void saved(K100B k, boolean on) {
        // Clearing stores an empty string, which current() shows as the none text.
        k.setCenter(on ? number : "");
    }
}
