/*
 * Template for every device-setting screen. onCreate builds the shared layout and shows the
 * current value, and sendSetting validates, sends and records a command. Subclasses supply four
 * hooks. order runs before the request and may store the parsed input in a field, which saved
 * reads after success with the same on value. State is shared through Currency: the selected
 * vehicle, the logged-in user and the cached K100B settings. The cached settings are shown or
 * updated only when their terminal matches the selected vehicle.
 */
package com.sytetor.anbattery.order;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sytetor.anbattery.BaseActivity;
import com.sytetor.anbattery.R;
import com.sytetor.anbattery.entity.CommandResponse;
import com.sytetor.anbattery.entity.K100B;
import com.sytetor.anbattery.entity.PostCommand;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 指令设置界面的公共部分：标题栏、当前车辆、当前设置、开关与输入框、发送指令并记录。
 * 子类给出标题、当前设置的文字、指令内容（输入无效时提示并返回null）和成功后要更新的K100B字段。
 */
public abstract class BaseOrderActivity extends BaseActivity {
    protected RadioButton order_on, order_off;
    protected EditText order_edit;
    private TextView order_current;
    /**
     * Command text from the latest sendSetting. The reply callback records this value in the
     * command log.
     */
    private String commId;

    protected abstract int titleRes();

    /** 当前设置的文字 */
    protected abstract String current(K100B k);

    /** 指令内容，输入无效时提示并返回null */
    protected abstract String order(boolean on);

    /** 设置成功后更新K100B */
    protected abstract void saved(K100B k, boolean on);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_setting);
        ((TextView) findViewById(R.id.aabattery_title)).setText(titleRes());
        findViewById(R.id.aabattery_right_title).setVisibility(View.GONE);
        findViewById(R.id.aabattery_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        order_on = (RadioButton) findViewById(R.id.order_on);
        order_off = (RadioButton) findViewById(R.id.order_off);
        order_edit = (EditText) findViewById(R.id.order_edit);
        order_current = (TextView) findViewById(R.id.order_current);
        TextView vehicle = (TextView) findViewById(R.id.order_vehicle);
        // With no selected vehicle, the vehicle line keeps its layout text.
        if (Currency.myLocationListBean != null) {
            vehicle.setText(getString(R.string.order_vehicle, Currency.myLocationListBean.getCarNumber(),
                    Currency.myLocationListBean.getTerminalID()));
        }
        // Runs after the views are bound because showCurrent writes to order_current. Subclass
        // onCreate code runs only after this returns.
        showCurrent();
    }

    /** 显示输入框（数字、号码、时间） */
    protected void showInput(int hint, int inputType) {
        // Subclasses call this from their onCreate after super, for example with TYPE_CLASS_NUMBER
        // for numeric limits or TYPE_CLASS_PHONE for numbers.
        order_edit.setVisibility(View.VISIBLE);
        order_edit.setHint(hint);
        order_edit.setInputType(inputType);
    }

    /** 开关的文字 */
    protected void switchText(int on, int off) {
        order_on.setText(on);
        order_off.setText(off);
    }

    protected String input() {
        // Trimmed, so leading or trailing spaces do not fail the number checks.
        return order_edit.getText().toString().trim();
    }

    /** 输入的整数，不在min..max内时提示并返回-1 */
    protected int inputInt(int min, int max, int toast) {
        String s = input();
        // The regex allows at most four digits, so parseInt cannot overflow, and empty input
        // fails. For example, '300' with 1..255 fails the range test and gives -1, while '80'
        // returns 80.
        if (s.matches("\\d{1,4}") && Integer.parseInt(s) >= min && Integer.parseInt(s) <= max) {
            return Integer.parseInt(s);
        }
        ToastUtil.showToast(getApplicationContext(), getString(toast));
        // -1 marks failure. Callers test for a negative result, which works because the shown
        // minimums are 1 and 100.
        return -1;
    }

    /** "ON"/"OFF" 显示为 开启/关闭 */
    protected String onOff(String state) {
        // Any value other than ON in any case, including null, shows as closed. Calling
        // equalsIgnoreCase on the literal avoids a null dereference.
        return getString("ON".equalsIgnoreCase(state) ? R.string.order_open : R.string.order_close);
    }

    /** 开关指令，如 "SENALM,ON#" */
    protected String onOffOrder(String keyword, boolean on) {
        // For example, keyword CRAWLALM with on=false gives 'CRAWLALM,OFF#'.
        return keyword + "," + state(on) + "#";
    }

    protected String state(boolean on) {
        return on ? "ON" : "OFF";
    }

    /** 管理界面取到的设置，不是当前车辆的时为null */
    private K100B settings() {
        // Cached settings count only when the settings and the selected vehicle both exist and
        // their terminal IDs match, so a K100B from another vehicle is never shown or updated.
        K100B k = Currency.myKORDERBEN;
        return k != null && Currency.myLocationListBean != null
                && Currency.myLocationListBean.getTerminalID().equals(k.getTerminalID()) ? k : null;
    }

    private void showCurrent() {
        K100B k = settings();
        // The unknown text is shown when settings() returns null. Otherwise the subclass formats
        // the value.
        order_current.setText(getString(R.string.order_current, k == null ? getString(R.string.order_unknown) : current(k)));
    }

    /**
     * 发送指令，处理同ManagementActivity.sendElecOrder
     */
    public void sendSetting(View view) {
        if (Currency.myLocationListBean == null || Currency.myLocationListBean.getState() != 1) {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.veh_sbfszl));
            return;
        }
        // Read once, so order and the later saved call see the same choice even if the radio
        // changes while waiting.
        final boolean on = order_on.isChecked();
        // A null result means the subclass has already shown a toast about the bad input, so
        // nothing is sent.
        commId = order(on);
        if (commId == null) {
            return;
        }
        // The body carries terminal, protocol and command text, the shape that
        // NewHttpUtils.sendOrder documents.
        Map<Object, Object> map = new HashMap<>();
        map.put("terminalID", Currency.myLocationListBean.getTerminalID());
        map.put("deviceProtocol", Currency.myLocationListBean.getLocation().getDeviceProtocol());
        map.put("content", commId);
        // The reply is delivered on the main thread through NewHttpUtils, so the callback can show
        // toasts and set views directly.
        NewHttpUtils.sendOrder(new Gson().toJson(map), this, new ResponseCallback() {
            @Override
            public void TaskCallBack(Object object) {
                CommandResponse commandResponse = (CommandResponse) object;
                String data = commandResponse.getContent();
                // Success is judged from substrings of the device reply. For example, 'SPEED,ON
                // OK' matches through 'OK'. The timeout check runs only when no success word
                // matches, so a reply containing both 'OK' and 'timeout' counts as success.
                if (data != null && (data.contains("OK") || data.contains("ok") || data.contains("will") || data.contains("success") || data.contains("Success") || data.contains("successfully") || data.contains("Already"))) {
                    Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
                    // settings() is checked again because the cache or the selected vehicle may
                    // have changed during the request. On a match, the hook updates the cache and
                    // the label refreshes.
                    K100B k = settings();
                    if (k != null) {
                        saved(k, on);
                        showCurrent();
                    }
                } else if (data != null && data.contains("timeout")) {
                    Toast.makeText(getApplicationContext(), "请求超时", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "设置失败", Toast.LENGTH_SHORT).show();
                }
                //执行post命令
                PostCommand command = new PostCommand(Currency.myLocationListBean.getTerminalID(), commId,
                        Currency.myLoginDataBean.getData().getUsername(), data);
                // Every reply that reaches TaskCallBack is logged with the device's answer,
                // whether the setting worked or not. The null callback means the log request's own
                // result is ignored.
                NewHttpUtils.postCommand(new Gson().toJson(command), BaseOrderActivity.this, null);
            }

            @Override
            public void FailCallBack(Object object) {
                // HTTP errors, transport errors and parse errors end here with only a toast.
                // Nothing is logged and the cached settings stay unchanged.
                Toast.makeText(getApplicationContext(), "设置失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
