/*
 * Shows one alarm's terminal, type, content, local time and position in the detail layout. If the
 * launching intent carries a WarnBean under Currency.WARN_BEAN, that bean is shown at once.
 * Otherwise the logged-in account's terminal ID is posted as JSON to the alarm query, and
 * parseList turns the reply into beans. The first bean is then shown, or a none-found text goes
 * into the type field when the array is empty. A failed query only raises a toast and leaves every
 * field as the layout set it.
 */
package com.sytetor.anbattery.warn;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytetor.anbattery.BaseActivity;
import com.sytetor.anbattery.R;
import com.sytetor.anbattery.entity.WarnBean;
import com.sytetor.anbattery.order.NewHttpUtils;
import com.sytetor.anbattery.order.ResponseCallback;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.DateHelper;
import com.sytetor.anbattery.util.ToastUtil;

import java.util.List;

/**
 * 报警详情。列表传入的报警放在 Currency.WARN_BEAN 下；由推送打开时没有传入，查询登录用户终端的最新一条报警
 */
public class WarnMationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which return null until it
        // is.
        setContentView(R.layout.warn_detail);
        ((TextView) findViewById(R.id.aabattery_title)).setText(R.string.warn_title_detail);
        findViewById(R.id.aabattery_right_title).setVisibility(View.GONE);
        findViewById(R.id.aabattery_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A null bean means nothing was passed in. The early return keeps the network query from
        // running and overwriting an alarm that was handed over.
        WarnBean bean = (WarnBean) getIntent().getSerializableExtra(Currency.WARN_BEAN);
        if (bean != null) {
            showWarn(bean);
            return;
        }
        // The body is a TmidBean serialized by Gson and holds only the terminal ID. This needs
        // Currency.myLoginDataBean to have been filled by login before this screen opens.
        String json = new Gson().toJson(new TmidBean(Currency.myLoginDataBean.getData().getTerminalID()));
        NewHttpUtils.findWarn(json, this, new ResponseCallback() {
            @Override
            public void TaskCallBack(Object object) {
                // The reply object's toString text is parsed as a JSON array of alarms.
                List<WarnBean> list = parseList(object);
                if (list.isEmpty()) {
                    ((TextView) findViewById(R.id.warn_detail_type)).setText(R.string.warn_none);
                } else {
                    // Only element 0 is displayed and the rest of the reply is dropped.
                    showWarn(list.get(0));//最新一条在前
                }
            }

            @Override
            public void FailCallBack(Object error) {
                // On failure the detail fields keep their layout text, so the toast is the only
                // sign of the error.
                ToastUtil.showToast(getApplicationContext(), getString(R.string.warn_load_fail));
            }
        });
    }

    /**
     * Fills five TextViews through format strings. The UTC long time is converted to a local time
     * string by DateHelper, and latitude then longitude are passed as two separate format
     * arguments.
     */
    private void showWarn(WarnBean bean) {
        ((TextView) findViewById(R.id.warn_detail_terminal)).setText(getString(R.string.warn_terminal, bean.getTerminalID()));
        ((TextView) findViewById(R.id.warn_detail_type)).setText(getString(R.string.warn_type, bean.getType()));
        ((TextView) findViewById(R.id.warn_detail_content)).setText(getString(R.string.warn_content, bean.getContent()));
        ((TextView) findViewById(R.id.warn_detail_time)).setText(getString(R.string.warn_time, DateHelper.UtcLongDategLocaTimeString(bean.getTime())));
        ((TextView) findViewById(R.id.warn_detail_position)).setText(getString(R.string.warn_position, bean.getLat(), bean.getLon()));
    }

    /** 报警查询返回的JSON数组 */
    static List<WarnBean> parseList(Object body) {
        // The anonymous TypeToken subclass keeps the generic List<WarnBean> type at runtime, so
        // Gson builds WarnBean elements instead of plain maps.
        return new Gson().fromJson(body.toString(), new TypeToken<List<WarnBean>>() {
        }.getType());
    }
}
