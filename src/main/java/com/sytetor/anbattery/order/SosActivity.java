/*
 * Screen for setting or clearing SOS numbers: on reads the typed text, normalizes it and checks it
 * before building "SOS,A,...#", and off sends "SOS,D#". Saving stores the normalized list, or an
 * empty string after clearing, which current then shows as none.
 */
package com.sytetor.anbattery.order;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;

import com.sytetor.anbattery.R;
import com.sytetor.anbattery.entity.K100B;
import com.sytetor.anbattery.util.ToastUtil;

/**
 * SOS 号码：设置1~3个号码（逗号分隔，空的略去）或清除
 */
public class SosActivity extends BaseOrderActivity {
    /**
     * Holds the normalized list between order and saved, so the stored value is exactly what went
     * into the command.
     */
    private String numbers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchText(R.string.order_set, R.string.order_clear);
        showInput(R.string.order_sos_hint, InputType.TYPE_CLASS_PHONE);
    }

    @Override
    protected int titleRes() {
        return R.string.order_title_sos;
    }

    @Override
    protected String current(K100B k) {
        return TextUtils.isEmpty(k.getSos()) ? getString(R.string.order_none) : k.getSos();
    }

    @Override
    protected String order(boolean on) {
        if (!on) {
            return "SOS,D#";
        }
        // Splits on ASCII or full-width commas and on whitespace, then rejoins with plain commas:
        // "123456，7890 555" becomes "123456,7890,555".
        numbers = TextUtils.join(",", input().split("[,，\\s]+"));
        // Accepts one to three numbers, each 3 to 20 digits with an optional leading +, so a
        // fourth number or a two-digit entry is rejected.
        if (!numbers.matches("\\+?\\d{3,20}(,\\+?\\d{3,20}){0,2}")) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.order_number_wrong));
            return null;
        }
        return "SOS,A," + numbers + "#";
    }

    @Override
    protected void saved(K100B k, boolean on) {
        k.setSos(on ? numbers : "");
    }
}
