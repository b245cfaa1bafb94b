/*
 * Lists the logged-in user's batteries, keeps them fresh from the server and filters them by
 * terminal id as the user types. initView binds the adapter to dataList, loads the list once, sets
 * up the search box and builds a 30-second interval. onResume subscribes to that interval so each
 * tick reloads the list, and onPause cancels it. Text changes go through handler to re-filter on
 * the main thread. Tapping part of a row either sends a status sync command and then reloads, or
 * opens QuantityDetalActivity for the battery, depending on which view was hit, the data and the
 * user's role.
 */
package com.sytetor.anbattery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.sytetor.anbattery.adapter.QuantityDisplayAdapter;
import com.sytetor.anbattery.entity.BatteryBean;
import com.sytetor.anbattery.order.NewHttpUtils;
import com.sytetor.anbattery.order.ResponseCallback;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.ToastUtil;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

public class QuantityDisplayActivity extends BaseActivity {
    private SearchView quality_searchview;
    RecyclerView quantity_recycle;
    QuantityDisplayAdapter quantityDisplayAdapter;
    /**
     * Full unfiltered list, shared by the fetch callback, filter and the handler; the adapter only
     * gets the new lists that filter returns.
     */
    List<BatteryBean.data> dataList=new ArrayList<>();
    /**
     * Built in initView (from onCreate), so it exists before onResume subscribes; each
     * subscription counts from 0, with the first tick after 30 seconds.
     */
    private Observable<Long> mObservable;
    /**
     * Replaced on each onResume and cancelled in onPause, so polling only runs while the screen is
     * in front.
     */
    Subscription intervalSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quantity);
        ImageView aabattery_right_title = (ImageView) findViewById(R.id.aabattery_right_title);
        aabattery_right_title.setVisibility(View.GONE);
        ImageView imageView_finish = (ImageView) findViewById(R.id.aabattery_finish);
        TextView textViewTitle = (TextView) findViewById(R.id.aabattery_title);
        textViewTitle.setText(getResources().getString(R.string.qua_nllb));
        imageView_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuantityDisplayActivity.this.finish();
            }
        });
        initView();
    }

    private void initView() {
        quality_searchview = (SearchView) findViewById(R.id.quality_searchview);
        quantity_recycle= (RecyclerView) findViewById(R.id.quantity_recycle);

        quantityDisplayAdapter=new QuantityDisplayAdapter(dataList,QuantityDisplayActivity.this);
        quantity_recycle.setHasFixedSize(true);
        quantity_recycle.setLayoutManager(new LinearLayoutManager(this));
        quantity_recycle.setItemAnimator(new DefaultItemAnimator());
        quantity_recycle.setAdapter(quantityDisplayAdapter);
        // First load happens right away; polling only adds later reloads.
        findBatteryList();
        initSearch();
        quantity_recycle.setNestedScrollingEnabled(true);
        mObservable = Observable.interval(30, TimeUnit.SECONDS);

        quantityDisplayAdapter.setDisplayClickListener(new QuantityDisplayAdapter.OnQuantityDisplayClickListener() {
            @Override
            public void onItemclick(View view, BatteryBean.data bean) {
                // The relative_sy area stores the tapped bean as the current battery, which
                // synchronizationData then reads for its terminal id.
                if (view.getId() == R.id.relative_sy) {
                        Currency.myBatteryBeanData = bean;
                        synchronizationData();
                } else {
                    Log.e("myLoginDataBean",Currency.myLoginDataBean.toString());
                    Log.e("bean",bean.toString());
                    // Opens details only when the battery has at least one voltage group, login
                    // data is present and the role is neither 3 nor 4; for example, a role-3 user
                    // gets the toast even for a battery with voltages.
                    if (bean.getGroupVoltage().size()!=0&&Currency.myLoginDataBean.getData()!=null&&Currency.myLoginDataBean.getData().getRole()!=3&&Currency.myLoginDataBean.getData().getRole()!=4) {
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("battery", bean);
                        // Also kept as the current battery in Currency, besides travelling in the
                        // bundle.
                        Currency.myBatteryBeanData=bean;
                        QuantityDisplayActivity.this.startActivity(new Intent(QuantityDisplayActivity.this, QuantityDetalActivity.class).putExtras(bundle));
                    } else {
                        ToastUtil.showToast(getApplicationContext(), QuantityDisplayActivity.this.getResources().getString(R.string.about_dcxxxx));
                    }
                }
            }
        });
    }

    private void findBatteryList() {
        // Without login data nothing is fetched; CURRENTID is turned into a string with + "".
        if (Currency.myLoginDataBean != null && Currency.myLoginDataBean.getData() != null) {
            // Each call starts a new thread, so every poll tick and every sync reload runs its own
            // request.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each response replaces the shared dataList with every non-null battery and
                    // shows it through the current search filter once per item.
                    NewHttpUtils.findAllBattery(Currency.CURRENTID + "", QuantityDisplayActivity.this, new ResponseCallback() {
                        @Override
                        public void TaskCallBack(Object object) {
                            BatteryBean myBatteryBean = (BatteryBean) object;
                            Log.e("dddd",myBatteryBean.toString());
                            // A null response or null data leaves the current list as it was.
                            if (myBatteryBean != null && myBatteryBean.getData() != null) {
                                dataList.clear();
                                Observable.from(myBatteryBean.getData()).subscribe(new Observer<BatteryBean.data>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(BatteryBean.data data) {
                                        if (data!=null){
                                            dataList.add(data);
                                        }
                                        // The filtered list is pushed after each item, so the
                                        // display grows item by item and always honours the
                                        // current query text.
                                        quantityDisplayAdapter.setFilter(filter(dataList, quality_searchview.getQuery().toString()));

                                    }
                                });
                            }
                        }

                        @Override
                        public void FailCallBack(Object object) {
                        }
                    });
                }
            }).start();
        }
    }

    private void initSearch() {
        if (quality_searchview != null) {
            // Looks up the platform id of SearchView's inner text field by name, so its text size
            // can be set; setTextSize(float) takes the value in sp.
            int searchSrcTextId = quality_searchview.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView searchSrcTextView = (TextView) quality_searchview.findViewById(searchSrcTextId);
            searchSrcTextView.setTextSize(14);
            Class c = quality_searchview.getClass();
            // Make the search plate background transparent via reflection
            try {
                Field ownField = c.getDeclaredField("mSearchPlate");
                ownField.setAccessible(true);
                View v = (View) ownField.get(quality_searchview);
                v.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        quality_searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView itself.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering is done by posting to handler instead of here; what 5 is the only code
                // handleMessage acts on, and obj carries the query text.
                Message message = new Message();
                message.what = 5;
                message.obj = newText;
                handler.sendMessage(message);
                return false;
            }
        });
        // Drops focus so the field does not start out focused when the screen opens.
        quality_searchview.clearFocus();

    }
    /**
     * Returns a new list and leaves the input list as it was. Example: the query "AB1" becomes
     * "ab1", and terminal id "XAB12" lowers to "xab12", which contains it, so that battery is
     * kept.
     */
    private List<BatteryBean.data> filter(List<BatteryBean.data> batteries, String query) {
        // The query is lowercased, so the case-sensitive check on the raw terminal id only matches
        // when the query has no upper-case letters; matching in practice comes from lowerTerminalId.
        // An empty query matches every battery.
        query = query.toLowerCase();
        final List<BatteryBean.data> filteredModelList = new ArrayList<>();
        for (BatteryBean.data battery : batteries) {
            final String lowerTerminalId = battery.getTerminalID().toLowerCase();
            final String terminalId = battery.getTerminalID();
            if (terminalId.contains(query) || lowerTerminalId.contains(query)) {
                filteredModelList.add(battery);
            }
        }
        return filteredModelList;
    }
    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main thread's looper and handleMessage runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 5) {
                String s = (String) msg.obj;
                // Filters the full dataList rather than the shown rows, so deleting characters
                // widens the results again.
                List<BatteryBean.data> listt = filter(dataList, s);
                quantityDisplayAdapter.setFilter(listt);
                quantityDisplayAdapter.animateTo(listt);
                quantityDisplayAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        startPolling();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unsubscribing stops the ticks; the next onResume subscribes again and the count restarts
        // at 0.
        if (intervalSubscription != null && !intervalSubscription.isUnsubscribed()) {
            intervalSubscription.unsubscribe();
        }
    }

    /**
     * Sends the "bms,status#" command with deviceProtocol 1 for the current battery's terminal id,
     * as JSON built by Gson. The list is reloaded after both success and failure, so the screen
     * refreshes either way.
     */
    private void synchronizationData() {
        Map<Object, Object> map = new HashMap<>();
        map.put("terminalID", Currency.myBatteryBeanData.getTerminalID());
        map.put("deviceProtocol", 1);
        map.put("content", "bms,status#");
        NewHttpUtils.sysOrder(new Gson().toJson(map), QuantityDisplayActivity.this, new ResponseCallback() {
            @Override
            public void TaskCallBack(Object object) {
                findBatteryList();
            }
            @Override
            public void FailCallBack(Object object) {
                findBatteryList();
            }
        });
    }
    private void startPolling() {
        // No scheduler is given, so RxJava's interval emits on its computation scheduler;
        // findBatteryList then starts its own thread for the request.
        intervalSubscription = mObservable.subscribe(new Observer<Long>() {
            @Override
            public void onCompleted() {
                Log.i("jo_tester", " onCompleted");
            }
            @Override
            public void onError(Throwable e) {
                Log.i("jo_tester", "" + e);
            }
            @Override
            public void onNext(Long aLong) {
                Log.i("jo_tester", aLong + " n");
                // Each tick reloads the whole list from the server.
                findBatteryList();
            }
        });
    }
}
