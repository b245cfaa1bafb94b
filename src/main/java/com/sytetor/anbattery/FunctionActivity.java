/*
 * Runs the main screen after login: a banner carousel that a timer turns every two seconds, a side
 * drawer with the logged-in user's details, a fragment container that switches between
 * FunctionIndexFragment and ElectricQuantityDisplayFragment, and click handlers that open other
 * screens. Most state goes through static fields of Currency. Login data is read from there, and
 * the fetched location list and mode flags are written there before other screens are started.
 * onCreate fills the carousel, starts the timer, builds the views, starts a background location
 * fetch, checks for an app update and may bind the push account. onDestroy stops the timer, closes
 * the socket and recycles the banner bitmaps.
 */
package com.sytetor.anbattery;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetor.anbattery.entity.AppVersion;
import com.sytetor.anbattery.entity.LocationListBean;
import com.sytetor.anbattery.entity.PostAgentBean;
import com.sytetor.anbattery.entity.QqzxWarnBean;
import com.sytetor.anbattery.order.NewHttpUtils;
import com.sytetor.anbattery.order.ResponseCallback;
import com.sytetor.anbattery.presenter.DataRequestHelper;
import com.sytetor.anbattery.util.BitmapUtil;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.DownloadService;
import com.sytetor.anbattery.util.SharePreferenceHelper;
import com.sytetor.anbattery.util.SocketService;
import com.sytetor.anbattery.util.ToastUtil;
import com.sytetor.anbattery.view.ElectricQuantityDisplayFragment;
import com.sytetor.anbattery.view.FunctionIndexFragment;
import com.sytetor.anbattery.view.VehicleListFragment;
import com.google.gson.Gson;
import com.iflytek.autoupdate.IFlytekUpdate;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.functions.Action1;

public class FunctionActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while this activity exists;
     * other classes can reach the live screen through it.
     */
    public static FunctionActivity instance;

    private DrawerLayout drawerLayout;
    private TextView func_text_addrs, func_text_account, func_text_phone, func_text_username;
    private ViewPager func_vp;
    private LinearLayout dotsLayout;
    public Context context;
    /**
     * Banner bitmaps, filled once by addImage; the pager's pages and the indicator dots both index
     * into it with position % size, and onDestroy recycles them.
     */
    private List<Bitmap> list;
    /**
     * One indicator dot per banner, kept in the same order as list, so dot i belongs to bitmap i.
     */
    private List<ImageView> listIv=new ArrayList<ImageView>();
    private IFlytekUpdate updManager;
    private ElectricQuantityDisplayFragment quantityDisplayFragment;
    private FunctionIndexFragment functionIndexFragment;
    private FragmentManager fragmentManager;
    private TextView text_aboutcar;
    private RelativeLayout relative_repair;
    private Uri fileUri;
    /**
     * Account name bound to the push service in receiveWarn.
     */
    private String xgAccount;
    DataRequestHelper dataRequestHelper;
    private List<PostAgentBean> postAgentList = new ArrayList<>();
    private List<QqzxWarnBean> qqzxWarnBeanList = new ArrayList<>();

    /**
     * Holds the socket used for the warning stream; cutOffWarn sends its last message and destroys
     * it.
     */
    SocketService socketService = new SocketService();
    /**
     * Drives carousel paging from a background thread; it must be cancelled in onDestroy, or it
     * keeps posting to the handler after the screen is gone.
     */
    private Timer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The steps below run in order: addImage must fill list before tianjiaView builds dots and
        // pages from it, and the pager must have its adapter before initTimer starts paging it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);

        context = this;
        instance = this;

        func_vp = (ViewPager) findViewById(R.id.func_vp);
        dotsLayout = (LinearLayout) findViewById(R.id.lld);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        /************************************ 轮播 *************************************************/
        addImage();
        /**添加图片到集合里*/
        tianjiaView();
        /**添加布局到viewpage里*/
        /*********************************** 轮播结束 *********************************************/

        initTimer();

        initView();

        initUpdate();

         /*----xg----*/
        boolean openReceiveWarn = SharePreferenceHelper.getSharedPreferences(FunctionActivity.this).
                getBoolean(Currency.myLoginDataBean.getData().getTerminalID()+":" + Currency.myLoginDataBean.getData().getUser_id(), true);
        if(openReceiveWarn){
            receiveWarn(Currency.myLoginDataBean.getData().getTerminalID(), Currency.myLoginDataBean.getData().getUser_id());
        }
        /*----------------*/
        if ("and".equals("hnsd")) {
            if (Currency.LOGIN_PASS.equals("123456") && Currency.myLoginDataBean.getData().getId() != 2) {
                AlertDialog dialog = new AlertDialog.Builder(this).setIcon(R.drawable.iflytek_dialog_image)
                        .setTitle(R.string.dlts)
                        .setMessage(R.string.xgcsmm)
                        .setNegativeButton(R.string.qx,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        return;
                                    }
                                })
                        .setPositiveButton(R.string.qd, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Currency.MODIFY_TYPE = 0;
                                startActivity(new Intent(FunctionActivity.this, UserInformationModifyActivity.class));
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }
        }

    }

    /**
     * 初始化视图
     */
    private void initView() {

        // Keeps the support fragment manager, which displayElec and backToFunc later use to
        // replace the container's content.
        fragmentManager = getSupportFragmentManager();

        if (functionIndexFragment == null) {
            functionIndexFragment = new FunctionIndexFragment();
        }
        // The first fragment is added; later switches use replace on the same container. A
        // recreated activity keeps the fragment that the fragment manager restored.
        if (fragmentManager.findFragmentById(R.id.func_relative) == null) {
            FragmentTransaction transactionFunc = fragmentManager.beginTransaction();
            transactionFunc.add(R.id.func_relative, functionIndexFragment);
            transactionFunc.commit();
        }

        relative_repair = (RelativeLayout) findViewById(R.id.relative_repair);

        func_text_addrs = (TextView) findViewById(R.id.func_text_addrs);
        func_text_account = (TextView) findViewById(R.id.func_text_account);
        func_text_phone = (TextView) findViewById(R.id.func_text_phone);
        func_text_username = (TextView) findViewById(R.id.func_text_username);
        text_aboutcar = (TextView) findViewById(R.id.text_aboutcar);
        text_aboutcar.setText("关于安力电");
        // The drawer texts are filled only when login data is present; role 3 hides the repair
        // entry, and any other role shows it.
        if (Currency.myLoginDataBean != null && Currency.myLoginDataBean.getData() != null) {
            Currency.CURRENTID = Currency.myLoginDataBean.getData().getId();
            func_text_account.setText(Currency.myLoginDataBean.getData().getUsername());
            func_text_phone.setText(Currency.myLoginDataBean.getData().getTelephone());
            func_text_addrs.setText(Currency.myLoginDataBean.getData().getAddress());
            func_text_username.setText(Currency.myLoginDataBean.getData().getNickname());
            if (Currency.myLoginDataBean.getData().getRole() == 3) {
                relative_repair.setVisibility(View.GONE);
            } else {
                relative_repair.setVisibility(View.VISIBLE);
            }
        }

        // onStop of this helper is called from both onPause and onDestroy.
        dataRequestHelper = new DataRequestHelper(this);
        dataRequestHelper.onCreate();


        // The location request starts on its own thread, so it does not hold up creating the
        // screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                finBatteryLoc();
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the shared login data each time the activity comes to the foreground, so values
        // changed in Currency while another screen was on top appear in the drawer.
        if (Currency.myLoginDataBean != null && Currency.myLoginDataBean.getData() != null) {
            func_text_account.setText(Currency.myLoginDataBean.getData().getUsername());
            func_text_phone.setText(Currency.myLoginDataBean.getData().getTelephone());
            func_text_addrs.setText(Currency.myLoginDataBean.getData().getAddress());
            func_text_username.setText(Currency.myLoginDataBean.getData().getNickname());
        }
    }

    /**
     * 点击我的维修点跳转
     *
     * @param view
     */
    public void findRepairAddress(View view) {

        // The flag is set in shared static state before the launch; it is not passed as an intent
        // extra.
        Currency.QUERRY_REPAIR = true;
        startActivity(new Intent(this, RepairAddressActivity.class));

    }

    public void pallete(View view) {
        startActivity(new Intent(this, PalleteActivity.class));
    }

    /**
     * 跳转保险订单
     *
     * @param view
     */
    public void insuranceOrder(View view) {

        startActivity(new Intent(this, InsuranceOrderActivity.class));

    }

    /**
     * 查询电量
     *
     * @param view
     */
    public void displayElec(View view) {

        // Zero or one known location shows the charge fragment inline, and two or more open
        // QuantityDisplayActivity; for example, a size of 1 takes the fragment branch. A null list
        // also falls through to the activity branch.
        if (Currency.myLocationList != null && Currency.myLocationList.size() < 2) {
            if (quantityDisplayFragment == null) {
                quantityDisplayFragment = new ElectricQuantityDisplayFragment();
            }
            FragmentTransaction transactionElec = fragmentManager.beginTransaction();
            transactionElec.replace(R.id.func_relative, quantityDisplayFragment);
            transactionElec.commit();
        } else {
            startActivity(new Intent(this, QuantityDisplayActivity.class));
        }

    }

    /**
     * 返回功能首页
     *
     * @param view
     */
    public void backToFunc(View view) {
        // Reuses the same index fragment instance, so switching back does not build a new one
        // unless the field is still null.
        if (functionIndexFragment == null) {
            functionIndexFragment = new FunctionIndexFragment();
        }
        FragmentTransaction transactionFunc = fragmentManager.beginTransaction();
        transactionFunc.replace(R.id.func_relative, functionIndexFragment);
        transactionFunc.commit();
    }

    /**
     * 添加图片
     */
    private void addImage() {
        // Each banner is decoded and compressed once; the three bitmaps stay in memory until
        // onDestroy recycles them.
        list = new ArrayList<>();
        list.add(BitmapUtil.compressImage(BitmapUtil.readBitMap(context, R.drawable.banner1)));
        list.add(BitmapUtil.compressImage(BitmapUtil.readBitMap(context, R.drawable.banner2)));
        list.add(BitmapUtil.compressImage(BitmapUtil.readBitMap(context, R.drawable.banner3)));
    }

    /**
     * 轮播自动翻页
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread because the handler is created in the field initializer
            // during construction; each message from the timer moves the pager one page forward.
            int currentItem = func_vp.getCurrentItem();
            currentItem++;
            func_vp.setCurrentItem(currentItem);

        }
    };

    /**
     * Position the pager starts at, used to pick the first highlighted dot.
     */
    private int curr;

    /**
     * The first message goes out after 2000 ms and then every 2000 ms. TimerTask runs off the main
     * thread, so it only posts to the handler and never touches the ViewPager itself.
     */
    private void initTimer() {

        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(0x0);


            }
        };
        timer.schedule(task, 2000, 2000);

    }

    /**
     * 加点
     */
    private void jiadian() {
        // Adds one 15×15 pixel dot per bitmap with 5 pixel left and right margins. It must run
        // before tianjiaView indexes listIv.
        for (int i = 0; i < list.size(); i++) {

            ImageView iv = new ImageView(this);
            if (i == 0) {
                iv.setImageResource(R.drawable.round);

            } else {
                iv.setImageResource(R.drawable.round);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            params.setMargins(5, 0, 5, 0);
            dotsLayout.addView(iv, params);
            listIv.add(iv);
        }
    }

    /**
     * viewpage 适配器
     */
    private void viewPage() {
        // getCount returns Integer.MAX_VALUE so paging forward never reaches an end; each page
        // shows bitmap position % list.size(), which cycles through the three banners.
        func_vp.setAdapter(new PagerAdapter() {


            //判断View和object（instantiateItem返回的View）是否一致,如果是true，就显示这一页
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            //获取轮播页面的总数
            @Override
            public int getCount() {
                return Integer.MAX_VALUE;
            }

            /**
             * 轮播图核心代码
             */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {


                //1 初始化页面
                ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // With three bitmaps, positions 10000, 10001 and 10002 map to indexes 1, 2 and 0.
                iv.setImageBitmap(list.get(position % list.size()));
                // 2 将页面添加到容器
                container.addView(iv);
                // 3 返回页面
                return iv;
            }

            /**
             * container 容器
             * position 哪一个页面
             * object instantiateItem方法返回的值
             */
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The pager removes pages it no longer keeps, so only a few ImageViews exist at
                // any time even though the count is huge.
                container.removeView((View) object);
            }


        });
    }

    /**
     * 添加轮播视图
     */
    private void tianjiaView() {

        // Starting at page 10000 leaves room to swipe backwards as well. 10000 % 3 = 1, so the
        // second banner and its dot are shown first, not the first.
        jiadian();
        viewPage();
        func_vp.setCurrentItem(10000);
        curr = func_vp.getCurrentItem();
        listIv.get(curr % list.size()).setImageResource(R.drawable.lunbodian_select_icon);
        /**
         * 页面切换时更新指示点
         */
        func_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one dot is highlighted after each page change: the one at position %
                // list.size(), while all others get the plain image.
                for (int i = 0; i < listIv.size(); i++) {
                    if (position % list.size() == i) {
                        listIv.get(i).setImageResource(R.drawable.lunbodian_select_icon);
                    } else {
                        listIv.get(i).setImageResource(R.drawable.round);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * 修改个人信息
     *
     * @param view 点击事件
     */

    public void modifyInformation(View view) {

        // The mode goes through the static Currency.MODIFY_TYPE rather than an intent extra; the
        // same screen is opened with 0 from modifyPassword and 1 from modifyAccount.
        Currency.MODIFY_TYPE = 2;

        startActivity(new Intent(this, UserInformationModifyActivity.class));

    }

    /**
     * 修改密码
     *
     * @param view
     */
    public void modifyPassword(View view) {

        Currency.MODIFY_TYPE = 0;

        startActivity(new Intent(this, UserInformationModifyActivity.class));

    }

    /**
     * Same launch as modifyInformation, with MODIFY_TYPE 1.
     */
    public void modifyAccount(View view) {

        Currency.MODIFY_TYPE = 1;

        startActivity(new Intent(this, UserInformationModifyActivity.class));

    }

    /**
     * The boolean read from preferences is not used here; only the static VEH_SAVE_STATUTE flag
     * decides whether the vehicle list opens.
     */
    @Override
    protected void onStart() {

        super.onStart();
        SharePreferenceHelper.getSharedPreferences(getApplicationContext()).
                getBoolean(Currency.VEH_SAVE, true);

        Log.e("save", Currency.VEH_SAVE_STATUTE + " ");

        // Clearing the flag after opening the vehicle list means it opens once per set flag, not
        // on every later onStart.
        if (Currency.VEH_SAVE_STATUTE) {

            startActivity(new Intent(this, VehicleListFragment.class));

            SharePreferenceHelper.putBooleanValue(getApplicationContext(), Currency.VEH_SAVE, true);

            Currency.VEH_SAVE_STATUTE = false;

            Log.e("save", Currency.VEH_SAVE_STATUTE + " ");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Stops the request helper each time the activity leaves the foreground; onDestroy stops it
     * again only if it is still non-null.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dataRequestHelper.onStop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Cancelling the timer first means no new messages are posted, and the handler's queue is
        // emptied further down.
        timer.cancel();

        cutOffWarn();

        instance = null;

        context = null;

        if (dataRequestHelper != null) {
            dataRequestHelper.onStop();
            dataRequestHelper = null;
        }
        handler.removeCallbacksAndMessages(null);

        // Each banner bitmap is recycled and the list is emptied, so it must not be drawn again
        // after this point.
        if (list.size() != 0) {
            Observable.from(list).subscribe(new Action1<Bitmap>() {
                @Override
                public void call(Bitmap bitmap) {
                    bitmap.recycle();
                }
            });
        }
        list.clear();

        System.gc();

    }

    /**
     * 点击维修详情
     *
     * @param view
     */
    public void repair_click(View view) {

        // TYPE_MY is shared static state that tells apart the two launches of
        // AboutInformationActivity: 1 here and 0 from about_click.
        Currency.TYPE_MY = 1;

        startActivity(new Intent(this, AboutInformationActivity.class));

    }

    /**
     * 服务商信息
     *
     * @param view
     */
    public void pro_click(View view) {

        startActivity(new Intent(this, ProviderInformationActivity.class));

    }

    /**
     * 关于
     *
     * @param view
     */
    public void about_click(View view) {

        Currency.TYPE_MY = 0;

        startActivity(new Intent(this, AboutInformationActivity.class));

    }

    /**
     * 管理功能暂未开放，仅提示
     *
     * @param view
     */
    public void manage_click(View view) {

        ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.about_jqqd));
    }

    /**
     * 侧滑栏
     *
     * @param view
     */
    public void drawerLayoutState(View view) {
        // Toggles the start-edge drawer: it closes if open and opens otherwise.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(Gravity.START);
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * 查车按钮
     *
     * @param view
     */
    public void fandToMap(View view) {

        // Sets FIND_MY_POS to 0 before opening the vehicle list; posToMap sets 1 before opening
        // FindLocationActivity.
        Currency.FIND_MY_POS = 0;

        startActivity(new Intent(this, VehicleListFragment.class));
        overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
    }

    /**
     * Same pattern as fandToMap, with FIND_MY_POS 1 and the location screen as target.
     */
    public void posToMap(View view) {

        Currency.FIND_MY_POS = 1;

        startActivity(new Intent(this, FindLocationActivity.class));

    }

    /**
     * 点击注意事项
     *
     * @param view
     */
    public void attenTips(View view) {
        startActivity(new Intent(this, MattersAttentionActivity.class));
    }

    /**
     * 查询电池位置列表
     */
    public void finBatteryLoc() {

        // Sends a JSON body of the form {"id": <login id>}; nothing is requested when login data
        // is missing, and a failed request changes no state.
        if (Currency.myLoginDataBean != null && Currency.myLoginDataBean.getData() != null) {

            Map<Object, Object> map = new HashMap<>();
            map.put("id", Currency.myLoginDataBean.getData().getId());
            NewHttpUtils.querrLoocation(new Gson().toJson(map), FunctionActivity.this, new ResponseCallback() {
                @Override
                public void TaskCallBack(Object object) {

                    List<LocationListBean> list = (List<LocationListBean>) object;

                    // Clearing before addAll replaces the shared list rather than appending, so
                    // repeated fetches do not add duplicates.
                    Currency.myLocationList.clear();
                    Currency.myLocationList.addAll(list);

                    // An empty reply leaves the shared list empty and no selected location.
                    // Otherwise the first entry becomes the current one, and the agent mapping is
                    // reported.
                    Currency.myLocationListBean = null;
                    if (list.size() != 0) {

                        Currency.myLocationListBean = list.get(0);

                        if (list.size() > 0) {
                            /**
                             * 上报代理商对应的终端号
                             */
                            postAgentToPush(list);

                        }
                    }
                }

                @Override
                public void FailCallBack(Object object) {

                }
            });
        }
    }

    /**
     * 上报代理商与终端的对应关系
     */
    private void postAgentToPush(final List<LocationListBean> mList) {

        // Both lists are cleared first, so each call reports only the locations passed in.
        postAgentList.clear();
        qqzxWarnBeanList.clear();
        if ("and".equals("qdf")) {
            Observable.from(mList).
                    subscribe(new Action1<LocationListBean>() {
                        @Override
                        public void call(LocationListBean locationListBean) {
                            QqzxWarnBean agent = new QqzxWarnBean(
                                    locationListBean.getTerminalID(),
                                    "qdf",
                                    locationListBean.getTelephone(),
                                    Currency.myLoginDataBean.getData().getTelephone(),
                                    "ald_" + locationListBean.getDevice().getUser_id(),
                                    locationListBean.getNickname(),
                                    locationListBean.getCarNumber()
                            );
                            Log.e("QqzxWarnBean", agent.toString());
                            qqzxWarnBeanList.add(agent);
                        }
                    });
            if (qqzxWarnBeanList.size() == mList.size()){
                qqzxWarnBeanList.toArray();
                Map<Object, Object> map = new HashMap<>();
                map.put("usr_list", qqzxWarnBeanList);
                Log.e("ffff", new Gson().toJson(map));
                NewHttpUtils.psotAgent(new Gson().toJson(map));
            }
        } else {
            // Builds one PostAgentBean per location from its terminal ID, "ald_" plus the device's
            // user id, its nickname and its car number. The list is then posted as JSON under the
            // key "usr_list", for example {"usr_list":[{...},{...}]}.
            Observable.from(mList).
                    subscribe(new Action1<LocationListBean>() {
                        @Override
                        public void call(LocationListBean locationListBean) {
                            PostAgentBean agent = new PostAgentBean(locationListBean.getTerminalID(),
                                    "ald_" + locationListBean.getDevice().getUser_id(),locationListBean.getNickname(),locationListBean.getCarNumber());
                            postAgentList.add(agent);
                        }
                    });
            postAgentList.toArray();
            Map<Object, Object> map = new HashMap<>();
            map.put("usr_list", postAgentList);
            NewHttpUtils.psotAgent(new Gson().toJson(map));
        }

    }

    /**
     * 更新
     */

    public void initUpdate() {

        // The reply is used only when it and its meta are non-null and meta reports success;
        // otherwise, and on failure, nothing happens.
        NewHttpUtils.getAppVersion("and.apk", getApplicationContext(), new ResponseCallback() {
            @Override
            public void TaskCallBack(Object object) {
                final AppVersion version = (AppVersion) object;
                if (version != null && version.getMeta() != null && version.getMeta().isSuccess()) {
                    Log.e("version", version.toString());
                    // The server version must be an integer string; it is compared with
                    // Currency.versionCode, so a server version of 12 against a local 11 shows the
                    // dialog, while 11 or lower marks the app as current.
                    int code = Integer.parseInt(version.getData().getVersion());
                    if (code > Currency.versionCode) {
                        // The dialog is built inside runOnUiThread, so it is created on the UI
                        // thread whichever thread delivers the callback.
                        FunctionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                showUpdateDialog("版本更新", version.getData().getDescription(), "http://api.appvendor.example/app/and.apk");
                            }
                        });
                        Currency.UPLOAD_ATATE = "更新";
                    } else {
                        Currency.UPLOAD_ATATE = "已是最新版本";
                        // The "latest version" toast appears only when REQUEST_UPDATE is set;
                        // otherwise the result is only recorded in UPLOAD_ATATE.
                        if (Currency.REQUEST_UPDATE) {
                            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.about_yszxbb));
                        }
                    }
                }
            }

            @Override
            public void FailCallBack(Object object) {

            }
        });


    }

    /**
     * Confirming first deletes the APK left at the download path, so the new download does not
     * find an old file there, then starts the download; cancelling only closes the dialog.
     */
    public void showUpdateDialog(String title, String content, final String url) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.autoupdate_dialog_layout, null);
        TextView titleView = (TextView) view.findViewById(R.id.iflytek_update_title);
        TextView contentView = (TextView) view.findViewById(R.id.iflytek_update_content);
        RelativeLayout buttonOk = (RelativeLayout) view.findViewById(R.id.ifltek_sure);
        RelativeLayout buttonNo = (RelativeLayout) view.findViewById(R.id.ifltek_cancel);
        titleView.setText(title);
        contentView.setText(content);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //立即更新

                //删除本地旧的apk
                File deleteFile = new File(Environment.getExternalStorageDirectory().getPath() + "/download/AutoUpdate/anbattery.apk");

                delFile(deleteFile);

                dialog.dismiss();

                beginUpdate(url);
            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * 删除本地文件
     *
     * @param deleteFile
     */
    private void delFile(File deleteFile) {
        // Deletes a plain file directly; a directory has its contents deleted depth first before
        // itself, because File.delete fails on a non-empty directory. A missing path does nothing,
        // and a null result from listFiles skips straight to deleting the directory.
        if (deleteFile.exists()) {
            if (!deleteFile.isDirectory()) {
                deleteFile.delete();
            } else {
                File[] fileList = deleteFile.listFiles();
                if (fileList != null && fileList.length > 0) {
                    for (File file : fileList) {
                        delFile(file);
                    }
                    deleteFile.delete();
                } else {
                    deleteFile.delete();
                }
            }
        }
    }

    //开始下载文件
    public void beginUpdate(String url) {
        // The download address is passed to DownloadService as the intent's data URI.
        Intent intents = new Intent(this, DownloadService.class);
        intents.setData(Uri.parse(url));
        startService(intents);
    }

    /**
     * 点击安装应用
     */
    public void installApk() {

        // Uses the same path that showUpdateDialog clears before downloading.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/download/AutoUpdate/anbattery.apk");
        if (file.exists()) {
        }
        // An archive that is missing, unreadable, for another package or signed differently is
        // deleted and never offered for install.
        if (!hasSameSignature(file)) {
            delFile(file);
            return;
        }
        // Makes the file world-readable before installing; the chmod process is started but not
        // waited for, and an I/O error is only printed.
        ProcessBuilder builder = new ProcessBuilder(new String[]{
                "chmod", "644", file.getPath()
        });
        try {
            builder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The authority must match a FileProvider declared for this package.
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI, and
        // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
        fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intents = new Intent(Intent.ACTION_VIEW);
        intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intents.setDataAndType(fileUri, "application/vnd.android.package-archive");
        startActivity(intents);

    }

    /**
     * Returns true only when the APK parses, names this same package and carries signatures equal
     * to the installed app's. Arrays.equals compares both arrays element by element in order, so a
     * different count or order gives false.
     */
    private boolean hasSameSignature(File apk) {
        if (!apk.exists()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * xgyun 接受报警功能
     */
    public void receiveWarn(String targId, int userId) {
        XGPushConfig.enableOtherPush(getApplicationContext(), true);
        XGPushConfig.setHuaweiDebug(true);

        //有终端号时用终端号绑定，否则用 "an" + 用户id
        if(!targId.isEmpty()){
            xgAccount = targId;
        }else{
            xgAccount = "an"+userId;
        }
        // Binding is asynchronous; success and failure are only logged, and xgAccount holds the
        // name even if binding fails.
        XGPushManager.bindAccount(getApplicationContext(), xgAccount, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.w("TPush", "+++ register push sucess. token:" + data + "flag" + flag);
            }
            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.w("TPush", "+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
            }
        });
        Log.e("XGPushConfig.getToken", XGPushConfig.getToken(this));
    }

    /**
     * xg 反注册
     */
    public void unLogin() {

        // Unregisters this device from push; the result is reported to the user in a long toast.
        Log.e("反注销测试", "开关注销");
        XGPushManager.unregisterPush(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.e("acacac", "注销成功");
                Toast.makeText(getApplicationContext(), "关闭报警推送成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.e("acacac", "注销失败");
                Toast.makeText(getApplicationContext(), "关闭报警推送失败", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * 断开socket连接
     */
    public void cutOffWarn() {

        // The heartbeat is set to null and sent, and SOCKET_CUTOFF is marked, before the socket
        // service is destroyed.
        Currency.HEART_BEAT_JSON = null;
        socketService.sendMsg(Currency.HEART_BEAT_JSON);
        Currency.SOCKET_CUTOFF = true;
        socketService.onDestroy();

    }

    /**
     * 退出登录
     *
     * @param view
     */
    public void exitLogon(View view) {

        // Order: server logout, socket shutdown and push unregistration run before the login
        // screen opens and this activity finishes. The vehicle list is also finished and its
        // static instance cleared.
        NewHttpUtils.loginOut(this);
        cutOffWarn();
        /**
         * xg 反注册
         */
        unLogin();
        startActivity(new Intent(this, MainActivity.class));
        if (VehicleListFragment.instance != null) {
            VehicleListFragment.instance.finishTask();
            VehicleListFragment.instance = null;
        }

        finish();

        System.gc();
    }

    /**
     * 返回键：先关闭侧滑栏，否则提示再按一次退出
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open drawer; otherwise it goes to the double-press exit check.
        // Other keys are not acted on here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawers();
            } else {
                exit();
            }
        }
        return false;
    }

    /**
     * 退出
     */
    private long mExitTime;

    /**
     * The first press shows a toast and records the time, and a second press within 2000 ms exits.
     * For example, presses at 10000 and 11500 ms differ by 1500 and exit, while 12500 ms differs
     * by 2500, toasts again and resets the time. Since mExitTime starts at 0, the first press
     * always toasts.
     */
    public void exit() {
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出安力电", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {

            if (VehicleListFragment.instance != null) {
                VehicleListFragment.instance.finishTask();
            }

            // After finishing this activity and the vehicle list, System.exit(0) ends the whole
            // process.
            finish();

            System.exit(0);

        }
    }

}
