/*
 * Shows the user's vehicles in a searchable list, split into all, online, offline and not-active
 * tabs, and lets agent accounts pick a sub-account from a tree to load that account's vehicles
 * instead. fromIterable sorts the shared Currency.myLocationList into three per-state lists and
 * posts message 2, whose handler case refreshes the tab counts and selects the online tab. Tab
 * clicks copy one of those lists into transferLocationList for the adapter, and search text posted
 * as message 5 is filtered against that list. Tapping a vehicle stores it in
 * Currency.myLocationListBean and opens an info, map, work-order or track screen.
 */
package com.sytetor.anbattery.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.sytetor.anbattery.BaseActivity;
import com.sytetor.anbattery.FindLocationActivity;
import com.sytetor.anbattery.FunctionActivity;
import com.sytetor.anbattery.ManagementActivity;
import com.sytetor.anbattery.R;
import com.sytetor.anbattery.TrackInfoListActivity;
import com.sytetor.anbattery.adapter.VehicleListAdapter;
import com.sytetor.anbattery.agent.AgentlistBean;
import com.sytetor.anbattery.agent.Nodes;
import com.sytetor.anbattery.agent.SimpleTreeAdapter;
import com.sytetor.anbattery.agent.TreeListViewAdapter;
import com.sytetor.anbattery.entity.LocationListBean;
import com.sytetor.anbattery.entity.PostAgentBean;
import com.sytetor.anbattery.entity.QqzxWarnBean;
import com.sytetor.anbattery.order.NewHttpUtils;
import com.sytetor.anbattery.order.ResponseCallback;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.SharePreferenceHelper;
import com.sytetor.anbattery.util.ToastUtil;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

/**
 * 我的车辆列表
 */
@SuppressWarnings("ALL")
public class VehicleListFragment extends BaseActivity implements View.OnClickListener {


    public static VehicleListFragment instance = null;

    private SearchView veh_searchview;
    private RecyclerView veh_recycle;
    private VehicleListAdapter vehicleListAdapter;

    private TextView veh_list_whole;
    private TextView veh_list_offline;
    private TextView veh_list_online;
    private TextView veh_list_noactive;

    /**
     * These three lists are rebuilt from Currency.myLocationList by fromIterable and are only read
     * by the tab and count code.
     */
    private List<LocationListBean> onlineLocationList;
    private List<LocationListBean> offlineLocationList;
    private List<LocationListBean> noActiveLocationList;
    private List<LocationListBean> transferLocationList;

    /**
     * Built on the first agent-list response (message 8); later messages only ask it to redraw.
     */
    private TreeListViewAdapter mAdapter_tree;
    private ListView listView_tree;
    /**
     * Replaced as a whole by the querrAgent callback before message 8 is sent.
     */
    private List<AgentlistBean> agentlistBeanList = new ArrayList<>();

    private LinearLayout lin_veh_agent;
    private RelativeLayout lin_veh_common;
    private TextView text_agent_select;
    /**
     * Full measured height of the agent panel. The list is offset by height/11 and the slide moves
     * by 10/11 of it, so 1/11 stays visible. For example, 1100 px gives a 100 px margin and a
     * -1000 px slide.
     */
    private float height;
    private ObjectAnimator animator1;
    private Drawable drawableTop;
    private Drawable drawableBtm;

    /**
     * Duration in milliseconds for both directions of the panel slide.
     */
    private int ANIDELAY = 1000;
    /**
     * True while the agent panel sits at translationY 0, false after it has slid up; scollToTopAni
     * flips it on each call.
     */
    private boolean socllLocation = true;

    /**
     * Vehicle lists cached per agent id, filled on the first fetch for that id. Entries are never
     * removed, so revisiting an agent reuses the stored list without a network call.
     */
    private Map<Integer, List<LocationListBean>> saveMap = new HashMap<>();

    /**
     * Agent id whose vehicles are loaded next. It starts as the logged-in user's id and changes on
     * tree clicks.
     */
    private int currentId = 0;

    private List<PostAgentBean> postAgentList = new ArrayList<>();

    private List<QqzxWarnBean> qqzxWarnBeanList = new ArrayList<>();


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle);
        ImageView imageView_right = (ImageView) findViewById(R.id.aabattery_right_title);
        imageView_right.setVisibility(View.GONE);
        ImageView imageView_finish = (ImageView) findViewById(R.id.aabattery_finish);
        TextView textViewTitle = (TextView) findViewById(R.id.aabattery_title);

        textViewTitle.setText(getResources().getString(R.string.veh_cllb));
        imageView_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//back 事件处理
                onFinish();
            }
        });

        // initView must run before the static instance is published, so outside code never sees
        // the instance with null views or lists.
        initView();
        // The static field holds the live instance; onDestroy clears it.
        instance = this;
    }

    private void initView() {
        // transferLocationList holds the shown tab. Tab changes refill it and hand it to the
        // adapter again, since a search leaves the adapter on a filtered copy.
        transferLocationList = new ArrayList<>();
        onlineLocationList = new ArrayList<>();
        offlineLocationList = new ArrayList<>();
        noActiveLocationList = new ArrayList<>();
        // Seeds the shown list with whatever vehicles are already in the shared list, before any
        // reload.
        transferLocationList.addAll(Currency.myLocationList);
        drawableTop = getResources().getDrawable(R.drawable.icon_up);
        drawableBtm = getResources().getDrawable(R.drawable.icon_down);
        this.veh_searchview = (SearchView) findViewById(R.id.veh_searchview);
        // initSearch runs before the other views are looked up, but it only touches the search
        // view, so the order is safe for it.
        initSearch();
        this.listView_tree = (ListView) findViewById(R.id.listView_tree);
        this.veh_recycle = (RecyclerView) findViewById(R.id.veh_recycle);
        this.veh_list_whole = (TextView) findViewById(R.id.veh_list_whole);
        this.lin_veh_agent = (LinearLayout) findViewById(R.id.lin_veh_agent);
        this.veh_list_online = (TextView) findViewById(R.id.veh_list_online);
        this.veh_list_offline = (TextView) findViewById(R.id.veh_list_offline);
        this.veh_list_noactive = (TextView) findViewById(R.id.veh_list_noactive);
        this.text_agent_select = (TextView) findViewById(R.id.text_agent_select);
        this.lin_veh_common = (RelativeLayout) findViewById(R.id.lin_veh_common);
        ViewTreeObserver vto = lin_veh_agent.getViewTreeObserver();
        // The panel height is only known after layout, so the work waits for the first global
        // layout pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener at once makes the body run a single time; otherwise every
                // relayout would refetch the agent tree and reset the margin.
                lin_veh_agent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                height = lin_veh_agent.getHeight();
                // Without login data, or for role 3, the agent panel is hidden and no agent tree
                // is requested; the list keeps the height it has from the layout.
                if (Currency.myLoginDataBean == null || Currency.myLoginDataBean.getData() == null || Currency.myLoginDataBean.getData().getRole() == 3) {
                    lin_veh_agent.setVisibility(View.GONE);
                    return;
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lin_veh_common.getLayoutParams();
                currentId = Currency.myLoginDataBean.getData().getId();
                lp.setMargins(0, (int) (height / 11.0f), 0, 0);
                lin_veh_common.setLayoutParams(lp);
                text_agent_select.setText(Currency.myLoginDataBean.getData().getUsername());
                lin_veh_agent.setVisibility(View.VISIBLE);
                Map<Object, Object> map = new HashMap<>();
                map.put("id", Currency.myLoginDataBean.getData().getId());
                // The response arrives through the callback, so the list is only stored here and
                // message 8 moves the tree build onto the handler's thread. A failure is ignored
                // and the tree stays empty.
                NewHttpUtils.querrAgent(new Gson().toJson(map), getApplicationContext(), new ResponseCallback() {
                    @Override
                    public void TaskCallBack(Object object) {
                        agentlistBeanList = (List<AgentlistBean>) object;
                        Message message = new Message();
                        message.what = 8;
                        VehicleListFragment.this.handler.sendMessage(message);
                    }

                    @Override
                    public void FailCallBack(Object object) {
                    }
                });
            }
        });

        this.text_agent_select.setOnClickListener(this);
        this.veh_list_noactive.setOnClickListener(this);
        this.veh_list_offline.setOnClickListener(this);
        this.veh_list_online.setOnClickListener(this);
        this.veh_list_whole.setOnClickListener(this);

        vehicleListAdapter = new VehicleListAdapter(transferLocationList, this);
        veh_recycle.setItemAnimator(new DefaultItemAnimator());
        veh_recycle.setLayoutManager(new LinnerLayoutManagers(this));
        veh_recycle.setHasFixedSize(true);
        vehicleListAdapter.setOnItemClickListener(new VehicleListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, LocationListBean locationListBean) {
                // Checks run in this order: expired device, then state 3 (not activated), then a
                // missing location or a zero coordinate. Each failing check shows its own toast
                // and opens nothing.
                if (locationListBean.isExpire()) {
                    ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.veh_sbdq));
                    return;
                }
                if (locationListBean.getState() == 3) {
                    ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.veh_sbwjh));
                    return;
                }
                if (locationListBean.getLocation() != null && locationListBean.getLocation().getBdLat() != 0 && locationListBean.getLocation().getBdLon() != 0) {
                    // The shared bean is set before any screen is started, and only for vehicles
                    // that passed every check.
                    Currency.myLocationListBean = locationListBean;
                    switch (v.getId()) {
                        case R.id.veh_item_text_information:
                            replaceInformation();
                            break;
                        case R.id.veh_item_text_find:
                            repleaseToMap();
                            break;
                        case R.id.veh_item_text_manage:
                            goSendOrder();
                            break;
                        case R.id.veh_item_text_track:
                            replaceTrack();
                            break;
                        // A tap on any other part of the row behaves like the find button and
                        // opens the map.
                        default:
                            repleaseToMap();
                            break;
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.veh_sbwdw));
                }
            }

            @Override
            public void onItemLongClick(View v) {
            }
        });
        veh_recycle.setAdapter(vehicleListAdapter);
        fromIterable();
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the activity. Posting
     * messages 1, 2, 5 and 8 here runs the list and tree updates on that thread, even when the
     * request comes from a network callback.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    // Message 1 swaps in the offline list; it is sent by veh_list_offlines after
                    // the tab colours change.
                    transferLocationList.clear();
                    transferLocationList.addAll(offlineLocationList);
                    vehicleListAdapter.setFilter(transferLocationList);
                    break;
                case 2:
                    // Selecting the online tab here means every reload, whether cached or fetched,
                    // ends on the online tab rather than the one the user had chosen.
                    veh_list_onlines();
                    veh_list_whole.setText(getResources().getString(R.string.veh_qb) + "(" + Currency.myLocationList.size() + ")");
                    veh_list_offline.setText(getResources().getString(R.string.veh_lx) + "(" + offlineLocationList.size() + ")");
                    veh_list_online.setText(getResources().getString(R.string.veh_zx) + "(" + onlineLocationList.size() + ")");
                    veh_list_noactive.setText(getResources().getString(R.string.veh_wjh) + "(" + noActiveLocationList.size() + ")");
                    if (vehicleListAdapter != null) {
                        vehicleListAdapter.notifyDataSetChanged();
                    }
                    break;
                case 5:
                    // The query is matched against the current tab's list, so a search narrows the
                    // shown tab rather than all vehicles; clearing the text restores the full tab.
                    final List<LocationListBean> listt = filter(transferLocationList, (String) msg.obj);
                    vehicleListAdapter.setFilter(listt);
                    vehicleListAdapter.animateTo(listt);
                    vehicleListAdapter.notifyDataSetChanged();
                    break;
                case 8:
                    if (mAdapter_tree == null) {
                        try {
                            // The trailing 10 is passed to SimpleTreeAdapter unchanged. The
                            // IllegalAccessException it can throw is only logged, leaving the tree
                            // without an adapter.
                            mAdapter_tree = new SimpleTreeAdapter<AgentlistBean>(listView_tree,
                                    getApplicationContext(), agentlistBeanList, 10);
                            mAdapter_tree.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                                @Override
                                public void onClick(Nodes node, int position) {
                                    currentId = node.getId();
                                    text_agent_select.setText(node.getUsername());
                                    // Picking a branch node only updates the selected name and id;
                                    // picking a leaf also slides the panel and loads that agent's
                                    // vehicles.
                                    if (node.isLeaf()) {
                                        scollToTopAni();
                                    }
                                }
                            });
                            listView_tree.setAdapter(mAdapter_tree);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mAdapter_tree.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Opens TrackInfoListActivity with INFO_TRACK_LIST 0; replaceTrack opens the same screen with
     * 1. COME_FROM_VEH is set first in both.
     */
    public void replaceInformation() {
        //车辆信息
        Currency.COME_FROM_VEH = true;
        Currency.INFO_TRACK_LIST = 0;
        startActivity(new Intent(this, TrackInfoListActivity.class));
    }

    public void replaceTrack() {
        //轨迹
        Currency.COME_FROM_VEH = true;
        Currency.INFO_TRACK_LIST = 1;
        startActivity(new Intent(this, TrackInfoListActivity.class));
    }


    /**
     * FIND_MY_POS is 0 here and 1 in onFinish, so the two ways out of this screen leave different
     * values behind.
     */
    public void repleaseToMap() {
        //找车
        Currency.FIND_MY_POS = 0;
        Currency.COME_FROM_VEH = true;
        startActivity(new Intent(this, FindLocationActivity.class));
    }

    public void goSendOrder() {
        //工单
        Currency.COME_FROM_VEH = true;
        startActivity(new Intent(this, ManagementActivity.class));
    }

    //======================================= 搜索框设置  =============================================================================
    private void initSearch() {
        if (veh_searchview != null) {
            // Resolves the platform id of the SearchView's inner text field by name so its text
            // size can be set to 14.
            int id = veh_searchview.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView textView = (TextView) veh_searchview.findViewById(id);
            textView.setTextSize(14);
            // Reads the private mSearchPlate field by reflection to clear its background; any
            // failure, such as a missing field, is caught and only printed.
            Class c = veh_searchview.getClass();
            try {
                Field ownField = c.getDeclaredField("mSearchPlate");
                ownField.setAccessible(true);
                View mView = (View) ownField.get(veh_searchview);
                mView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        veh_searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // Each keystroke posts one message 5 carrying the full current text, so filtering runs
            // on the handler rather than inside the listener. Returning false leaves the default
            // SearchView handling in place.
            @Override
            public boolean onQueryTextChange(String newText) {
                Message message = new Message();
                message.what = 5;
                message.obj = newText;
                VehicleListFragment.this.handler.sendMessage(message);
                return false;
            }
        });
        veh_searchview.clearFocus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("V", "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("V", "onRestart");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this screen as type 3 in the shared Currency state every time it comes to the
        // front.
        Currency.FRAG_TYPE = 3;
        Log.e("V", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("V", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("V", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps a newer instance from being cleared when an older one is destroyed after
        // it.
        if (instance == this) {
            instance = null;
        }
        Log.e("V", "onDestory");
    }

    /**
     * The query is lowercased once. Vehicles with an empty car number are matched on nickname or
     * terminal ID, and the rest on car number or terminal ID, each in both original and lowercase
     * form. For example, "AB" becomes "ab" and matches car number "AB12" through its lowercase
     * "ab12". Car number, nickname and terminal ID must be non-null here, or the calls throw.
     */
    private List<LocationListBean> filter(List<LocationListBean> vehicles, String query) {
        query = query.toLowerCase();
        final List<LocationListBean> filteredModelList = new ArrayList<>();
        for (LocationListBean vehicle : vehicles) {
            if (vehicle.getCarNumber().equals("")) {
                final String lowerNickname = vehicle.getNickname().toLowerCase();
                final String lowerTerminalId = vehicle.getTerminalID().toLowerCase();

                final String nickname = vehicle.getNickname();
                final String terminalId = vehicle.getTerminalID();
                if (nickname.contains(query) || terminalId.contains(query) || lowerNickname.contains(query) || lowerTerminalId.contains(query)) {
                    filteredModelList.add(vehicle);
                }
            } else {
                final String lowerCarNumber = vehicle.getCarNumber().toLowerCase();
                final String lowerTerminalId = vehicle.getTerminalID().toLowerCase();
                final String carNumber = vehicle.getCarNumber();
                final String terminalId = vehicle.getTerminalID();
                if (carNumber.contains(query) || terminalId.contains(query) || lowerCarNumber.contains(query) || lowerTerminalId.contains(query)) {
                    filteredModelList.add(vehicle);
                }
            }
        }
        return filteredModelList;
    }

    /**
     * Sets the shared CURRENTID and a heartbeat JSON of the form {"user_id":"ald_<id>"} before
     * loading, so both reflect the requested agent even while the fetch is pending.
     */
    private void getLocationData(final int id) {
        Currency.CURRENTID = id;
        Map<Object, Object> map = new HashMap<>();
        map.put("user_id", "ald_" + Currency.CURRENTID);
        Gson gson = new Gson();
        Currency.HEART_BEAT_JSON = gson.toJson(map);
        // A cache hit reclassifies at once and does not call postAgentToPush; only a fresh fetch
        // registers the vehicles for push.
        if (saveMap.containsKey(id)) {
            Currency.myLocationList.clear();
            Currency.myLocationList.addAll(saveMap.get(id));
            fromIterable();
        } else {
            // The same map object is reused, so it is cleared to drop the user_id entry before the
            // id is put for the location query.
            map.clear();
            map.put("id", id);
            NewHttpUtils.querrLoocation(new Gson().toJson(map), this, new ResponseCallback() {
                @Override
                public void TaskCallBack(Object object) {
                    List<LocationListBean> list = (List<LocationListBean>) object;
                    Currency.myLocationList.clear();
                    Currency.myLocationList.addAll(list);
                    // The fetched list is cached under the id captured by the callback, not the
                    // current selection, so a late response still lands under the agent it was
                    // asked for. A failed fetch leaves the shared list and the tabs as they were.
                    saveMap.put(id, list);
                    fromIterable();
                    postAgentToPush(list);
                }

                @Override
                public void FailCallBack(Object object) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.veh_list_whole:
                veh_list_wholes();
                break;
            case R.id.veh_list_online:
                veh_list_onlines();
                break;
            case R.id.veh_list_offline:
                veh_list_offlines();
                break;
            case R.id.veh_list_noactive:
                veh_list_noactive();
                break;
            case R.id.text_agent_select:
                scollToTopAni();
                break;
        }
    }

    /**
     * When the panel is at rest, it slides up, the arrow icon changes and currentId's vehicles
     * load. When it is already up, it slides back down and no data is loaded. For example, a tap
     * on the agent name with the panel up only reopens the tree.
     */
    private void scollToTopAni() {
        if (socllLocation) {
            socllLocation = false;
            animator1 = ObjectAnimator.ofFloat(lin_veh_agent, "translationY", 0, -(height * 10.0f / 11.0f));
            animator1.setDuration(ANIDELAY);
            animator1.start();
            // The icon is chosen right after start(), from whether the animation reports running
            // at that moment.
            if (animator1.isRunning()) {
                text_agent_select.setCompoundDrawablesWithIntrinsicBounds(null, drawableBtm, null, null);
            } else {
                text_agent_select.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
            }
            // CURRENTID is written here and again in getLocationData with the same value.
            Currency.CURRENTID = currentId;
            getLocationData(currentId);
        } else {
            socllLocation = true;
            animator1 = ObjectAnimator.ofFloat(lin_veh_agent, "translationY", -(height * 10.0f / 11.0f), 0);
            animator1.setDuration(ANIDELAY);
            animator1.start();
            if (animator1.isRunning()) {
                text_agent_select.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
            } else {
                text_agent_select.setCompoundDrawablesWithIntrinsicBounds(null, drawableBtm, null, null);
            }
        }
    }

    /**
     * The whole tab shows the full shared list, including vehicles whose state fits none of the
     * other three tabs.
     */
    private void veh_list_wholes() {
        veh_list_whole.setText(getResources().getString(R.string.veh_qb) + "(" + Currency.myLocationList.size() + ")");
        veh_list_whole.setTextColor(getResources().getColor(R.color.colorVelCs));
        veh_list_offline.setTextColor(getResources().getColor(R.color.colorPosTx));
        veh_list_online.setTextColor(getResources().getColor(R.color.colorPosTx));
        veh_list_noactive.setTextColor(getResources().getColor(R.color.colorPosTx));
        transferLocationList.clear();
        transferLocationList.addAll(Currency.myLocationList);
        vehicleListAdapter.setFilter(transferLocationList);
    }

    private void veh_list_offlines() {
        veh_list_offline.setText(getResources().getString(R.string.veh_lx) + "(" + offlineLocationList.size() + ")");
        veh_list_offline.setTextColor(getResources().getColor(R.color.colorVelCs));
        veh_list_online.setTextColor(getResources().getColor(R.color.colorPosTx));
        veh_list_noactive.setTextColor(getResources().getColor(R.color.colorPosTx));
        veh_list_whole.setTextColor(getResources().getColor(R.color.colorPosTx));
        // Unlike the other tabs, the offline list is swapped by message 1, so it changes after the
        // current event finishes rather than inside this call.
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    private void veh_list_onlines() {
        veh_list_online.setText(getResources().getString(R.string.veh_zx) + "(" + onlineLocationList.size() + ")");
        veh_list_online.setTextColor(getResources().getColor(R.color.colorVelCs));
        veh_list_noactive.setTextColor(getResources().getColor(R.color.colorPosTx));
        veh_list_offline.setTextColor(getResources().getColor(R.color.colorPosTx));
        veh_list_whole.setTextColor(getResources().getColor(R.color.colorPosTx));
        transferLocationList.clear();
        transferLocationList.addAll(onlineLocationList);
        vehicleListAdapter.setFilter(transferLocationList);
    }

    private void veh_list_noactive() {
        veh_list_noactive.setText(getResources().getString(R.string.veh_wjh) + "(" + noActiveLocationList.size() + ")");
        veh_list_noactive.setTextColor(getResources().getColor(R.color.colorVelCs));
        veh_list_online.setTextColor(getResources().getColor(R.color.colorPosTx));
        veh_list_offline.setTextColor(getResources().getColor(R.color.colorPosTx));
        veh_list_whole.setTextColor(getResources().getColor(R.color.colorPosTx));
        transferLocationList.clear();
        transferLocationList.addAll(noActiveLocationList);
        vehicleListAdapter.setFilter(transferLocationList);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to FunctionActivity first. super.onKeyDown then reaches the onBackPressed
        // override below, which does not finish this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//单击返回键
            onFinish();
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {//单击Home键
            Currency.VEH_SAVE_STATUTE = true;
            // Writes false under VEH_SAVE and sets the shared flag, then logs the stored value
            // read back with a default of true.
            SharePreferenceHelper.putBooleanValue(getApplicationContext(), Currency.VEH_SAVE, false);
            Log.e("save save", (SharePreferenceHelper.getSharedPreferences(getApplicationContext()).getBoolean(Currency.VEH_SAVE, true)) + "");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts FunctionActivity with custom enter and exit animations but does not call finish, so
     * this activity stays in the task.
     */
    private void onFinish() {
        Currency.FIND_MY_POS = 1;
        startActivity(new Intent(this, FunctionActivity.class));
        overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
    }

    /**
     * 释放资源
     */
    public void finishTask() {
        // Only this screen's own lists are emptied; Currency.myLocationList and saveMap are left
        // as they are. System.gc is a request the runtime may ignore.
        transferLocationList.clear();
        onlineLocationList.clear();
        offlineLocationList.clear();
        noActiveLocationList.clear();
        finish();
        System.gc();
    }


    @Override
    public void onBackPressed() {
        // Without a call to super, a back press only sets VEH_SAVE_STATUTE and logs the value
        // before and after; the activity is not finished here.
        Log.e("onBackPressed", Currency.VEH_SAVE_STATUTE + " ");
        Currency.VEH_SAVE_STATUTE = true;
        Log.e("onBackPressed", Currency.VEH_SAVE_STATUTE + " ");

    }

    /**
     * All four lists are cleared first, so a reload never mixes old and new vehicles.
     * Observable.from with a plain subscribe and no scheduler runs the sorting synchronously on
     * the caller's thread, so the lists are complete before message 2 is sent.
     */
    private void fromIterable() {
        transferLocationList.clear();
        noActiveLocationList.clear();
        onlineLocationList.clear();
        offlineLocationList.clear();
        Observable
                .from(Currency.myLocationList).subscribe(new Action1<LocationListBean>() {
            @Override
            public void call(LocationListBean locationListBean) {
                // A missing location, a zero latitude or longitude, or state 3 sends a vehicle to
                // the not-active tab ahead of any state check. For example, a state-1 vehicle with
                // latitude 0 counts as not active, not online.
                if (locationListBean.getLocation() == null || locationListBean.getLocation().getBdLat() == 0 || locationListBean.getLocation().getBdLon() == 0 || locationListBean.getState() == 3) {
                    noActiveLocationList.add(locationListBean);
                    return;
                }
                if (locationListBean.getState() == 1) {
                    onlineLocationList.add(locationListBean);
                    return;
                } else if (locationListBean.getState() == 2 || locationListBean.getState() == 4) {
                    offlineLocationList.add(locationListBean);
                    return;
                }
            }
        });
        Message message = new Message();
        message.what = 2;
        handler.sendMessage(message);
    }

    /**
     * Both lists are cleared first, so each call sends only the vehicles of the list just fetched.
     */
    private void postAgentToPush(final List<LocationListBean> mList) {
        postAgentList.clear();
        qqzxWarnBeanList.clear();
        if ("and".equals("qdf")) {
            Observable
                    .from(mList).subscribe(new Action1<LocationListBean>() {
                @Override
                public void call(LocationListBean locationListBean) {
                    QqzxWarnBean agent = new QqzxWarnBean(locationListBean.getTerminalID(),
                            "qdf",
                            locationListBean.getTelephone(),
                            Currency.myLoginDataBean.getData().getTelephone(),
                            "ald_" + locationListBean.getDevice().getUser_id(),
                            locationListBean.getNickname(), locationListBean.getCarNumber());
                    Log.e("QqzxWarnBean", agent.toString());
                    qqzxWarnBeanList.add(agent);
                }
            });
            if (qqzxWarnBeanList.size() == mList.size()) {
                Map<Object, Object> map = new HashMap<>();
                map.put("usr_list", qqzxWarnBeanList);
                Log.e("ffff", new Gson().toJson(map));
                NewHttpUtils.psotAgent(new Gson().toJson(map));
            }
        } else {
            // Each vehicle becomes one PostAgentBean from its terminal ID, "ald_" plus its device
            // user id, its nickname and its car number. The whole list is sent as JSON under
            // usr_list. A vehicle with a null device makes the getUser_id call throw.
            Observable
                    .from(mList).subscribe(new Action1<LocationListBean>() {
                @Override
                public void call(LocationListBean locationListBean) {
                    PostAgentBean agent = new PostAgentBean(locationListBean.getTerminalID(),
                            "ald_" + locationListBean.getDevice().getUser_id(),
                            locationListBean.getNickname(), locationListBean.getCarNumber());
                    postAgentList.add(agent);
                }
            });
            Map<Object, Object> map = new HashMap<>();
            map.put("usr_list", postAgentList);
            NewHttpUtils.psotAgent(new Gson().toJson(map));
        }

    }
}
