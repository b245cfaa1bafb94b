/*
 * Lists the warnings for one terminal, taken from the selected vehicle or else the login data.
 * onResume reloads every time: device warnings are fetched, then battery warnings, and the two are
 * merged, sorted newest first and copied into warnList before the adapter is notified. Tapping a
 * row marks it read, sends a read request and opens the detail screen; on return, onResume loads
 * the list again. Single and full deletes share the reload callback, which shows a toast and loads
 * the list again.
 */
package com.sytetor.anbattery.warn;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sytetor.anbattery.BaseActivity;
import com.sytetor.anbattery.R;
import com.sytetor.anbattery.entity.WarnBean;
import com.sytetor.anbattery.order.NewHttpUtils;
import com.sytetor.anbattery.order.ResponseCallback;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.DateHelper;
import com.sytetor.anbattery.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 当前车辆终端的报警列表（设备报警和电池报警），点击标记已读并查看详情，可单条删除或全部删除
 */
public class WarnListIemiActivity extends BaseActivity {
    /**
     * The adapter's backing list; it is refilled in place, so the adapter and showList always
     * refer to the same instance.
     */
    private List<WarnBean> warnList = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Set once in onCreate and used for both loading and deleting all.
     */
    private String terminalID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warn_list);
        ((TextView) findViewById(R.id.aabattery_title)).setText(R.string.warn_title_list);
        findViewById(R.id.aabattery_right_title).setVisibility(View.GONE);
        findViewById(R.id.aabattery_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Prefers the selected vehicle's terminal and falls back to the logged-in account's.
        terminalID = Currency.myLocationListBean != null ? Currency.myLocationListBean.getTerminalID()
                : Currency.myLoginDataBean.getData().getTerminalID();
        ListView listView = (ListView) findViewById(R.id.warn_list);
        // The empty view is shown whenever the adapter count is 0, including before the first load
        // finishes.
        listView.setEmptyView(findViewById(R.id.warn_empty));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return warnList.size();
            }

            @Override
            public Object getItem(int position) {
                return warnList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses recycled rows and inflates only when there is none to reuse.
                if (convertView == null) {
                    convertView = LayoutInflater.from(WarnListIemiActivity.this).inflate(R.layout.warn_item, parent, false);
                }
                final WarnBean bean = warnList.get(position);
                ((TextView) convertView.findViewById(R.id.warn_item_type)).setText(bean.getType());
                ((TextView) convertView.findViewById(R.id.warn_item_content)).setText(bean.getContent());
                ((TextView) convertView.findViewById(R.id.warn_item_time)).setText(DateHelper.UtcLongDategLocaTimeString(bean.getTime()));
                ((TextView) convertView.findViewById(R.id.warn_item_read)).setText(bean.getIsRead() == 1 ? R.string.warn_read : R.string.warn_unread);
                // The listener is set again on every bind, so a recycled row deletes the bean it
                // currently shows.
                convertView.findViewById(R.id.warn_item_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends only the warning id; reload then reports the result and fetches
                        // the list again.
                        NewHttpUtils.deleteWarn(new Gson().toJson(new DeleteID(bean.getId())), WarnListIemiActivity.this, reload);
                    }
                });
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 标记已读后打开详情，返回时列表重新加载
                WarnBean bean = warnList.get(position);
                // Set before serializing, so the read request carries isRead 1 and the detail
                // screen gets the updated bean.
                bean.setIsRead(1);
                // Passes no callback, so the response is ignored here.
                NewHttpUtils.readWarn(new Gson().toJson(bean), WarnListIemiActivity.this, null);
                Intent intent = new Intent(WarnListIemiActivity.this, WarnMationActivity.class);
                intent.putExtra(Currency.WARN_BEAN, bean);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again after returning from details, which is how read marks
        // and deletions become visible.
        loadWarn();
    }

    /**
     * 全部删除
     */
    public void deleteAllWarn(View view) {
        // Public and taking a View, the shape used for a layout onClick handler; it deletes by
        // terminal ID.
        NewHttpUtils.deleteAllWarn(new Gson().toJson(new TmidBean(terminalID)), this, reload);
    }

    /**
     * 先查设备报警，再查电池报警，合并后按时间倒序显示
     */
    private void loadWarn() {
        // The same terminal JSON is used for both requests.
        final String json = new Gson().toJson(new TmidBean(terminalID));
        NewHttpUtils.findWarn(json, this, new ResponseCallback() {
            @Override
            public void TaskCallBack(Object object) {
                final List<WarnBean> list = WarnMationActivity.parseList(object);
                NewHttpUtils.findBatWarn(json, WarnListIemiActivity.this, new ResponseCallback() {
                    @Override
                    public void TaskCallBack(Object object) {
                        // Battery warnings are appended to the device list before sorting.
                        list.addAll(WarnMationActivity.parseList(object));
                        showList(list);
                    }

                    @Override
                    public void FailCallBack(Object error) {
                        // If only the battery request fails, the device warnings are still shown.
                        showList(list);
                    }
                });
            }

            @Override
            public void FailCallBack(Object error) {
                // If the device request fails, the battery request is never made and the list
                // stays as it was.
                ToastUtil.showToast(getApplicationContext(), getString(R.string.warn_load_fail));
            }
        });
    }

    private void showList(List<WarnBean> list) {
        // Sorts by time in descending order: 300, 100, 200 becomes 300, 200, 100. Long.compare
        // avoids the int overflow that subtracting times would risk.
        Collections.sort(list, new Comparator<WarnBean>() {
            @Override
            public int compare(WarnBean a, WarnBean b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        // Clears and refills the same list rather than replacing it, because the adapter reads
        // warnList directly.
        warnList.clear();
        warnList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除后提示并重新加载
     */
    private final ResponseCallback reload = new ResponseCallback() {
        @Override
        public void TaskCallBack(Object object) {
            // Success means the response text contains "200" anywhere; the list is reloaded
            // whichever toast is shown.
            ToastUtil.showToast(getApplicationContext(), getString(object.toString().contains("200") ? R.string.warn_delete_ok : R.string.warn_delete_fail));
            loadWarn();
        }

        @Override
        public void FailCallBack(Object error) {
            // On a request failure only the toast is shown and the list is not reloaded.
            ToastUtil.showToast(getApplicationContext(), getString(R.string.warn_delete_fail));
        }
    };
}
