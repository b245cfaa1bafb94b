/*
 * Shows one tracked device, or a list of devices, as markers on a Baidu map, and lets the user
 * locate, inspect, navigate to and send a find command to them. Device data comes from shared
 * Currency fields (myLocationListBean, myLocationList, FIND_MY_POS) that are set before the screen
 * opens. onResume draws markers from those fields, and a 30-second Timer re-queries the server
 * through refreshData and finBatteryLoc on the main thread. Tapping a marker makes its bean the
 * current device and starts a reverse geocode; the reply comes back through EventBus to
 * onEventBusAddress, which fills either an info window or the lower panel. The phone's own
 * position comes from a LocationClient started in onStart and stopped in onStop, and onFinish
 * releases resources before closing.
 */
package com.sytetor.anbattery;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sytetor.anbattery.adapter.ItemWindowHolder;
import com.sytetor.anbattery.entity.GpsDataBean;
import com.sytetor.anbattery.entity.LocationListBean;
import com.sytetor.anbattery.order.NewHttpUtils;
import com.sytetor.anbattery.order.ResponseCallback;
import com.sytetor.anbattery.presenter.DataRequestHelper;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.DateHelper;
import com.sytetor.anbattery.util.EventBusAddress;
import com.sytetor.anbattery.util.LatLngTransformation;
import com.sytetor.anbattery.util.MyGlideUrl;
import com.sytetor.anbattery.util.ToastUtil;
import com.sytetor.anbattery.view.VehicleListFragment;
import com.google.gson.Gson;

import java.net.URISyntaxException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 定位
 */
public class FindLocationActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener, InfoWindow.OnInfoWindowClickListener {

    /**
     * Bundle key under which addSubstance stores each marker's LocationListBean and onMarkerClick
     * reads it back, so both must use this same field.
     */
    private String MARKER_INFO = "marker_info";
    /**
     * Icon last chosen by addSubstance; it is replaced on every marker added and is recycled in
     * onFinish.
     */
    private BitmapDescriptor mMakerIcon;            /*位置 图标*/
    private BaiduMap mBaiduMap;                     /*百度地图*/
    private TextView textView_title;                /*标题*/
    /**
     * Client for the phone's own position. onFinish sets it to null, which is why onStart and
     * onStop check it before use.
     */
    private LocationClient mLocationClient;         /*用于定位的信息*/
    /**
     * Built only in mode 0 by onEventBusAddress and dropped in onFinish.
     */
    private InfoWindow infoWindow = null;
    /**
     * Position of the current device's marker. It is the centre used by centerToMarkerLocation and
     * onEventBusAddress and the anchor of the info window; it stays null until a device with a
     * location is known.
     */
    private LatLng markerLatLng;
    /**
     * The phone's latest fix, written by the location listener. It is null until the first fix, so
     * centerToMyLocation does nothing before then.
     */
    private LatLng mLatLng;                         /*用于定位坐标位置*/
    /**
     * Inflated once in initView and reused by showWondow for every info window; the holder cached
     * in its tag keeps the child lookups to the first call.
     */
    private LinearLayout linearLayout_window;       /*控件*/
    private TextView find_adrs_text, find_name_text, find_time_text, find_position_text, find_spd_text;
    private TextView find_name_v;                      /*电压*/
    /**
     * Holder of the info window's text views. showWondow creates it once and fills it again for
     * each device shown.
     */
    private ItemWindowHolder itemWindowHolder;              /*弹窗信息内部类 保存对象*/
    private LinearLayout  pos_lin_window;
    private MapView mapView;
    private ImageView find_maptype_image, find_pano_image, find_maptrffic_image, image_trace_pt;            /*地图 下面 控件*/
    private LinearLayout find_lin_loc;                   /*折叠按钮*/

    /**
     * True after scollAnimation has slid the lower panel down; the next tap then slides it back.
     */
    private boolean folded = false;                 /*动画 开关*/
    private ObjectAnimator mObjectAnimator;         /*属性 动画*/
    /*编码 属性动画 高度*/
    float viewHeight;
    /**
     * Together with viewHeight above, in px, and set only in onResume mode 1. scollAnimation moves
     * the panel by viewHeight minus height, e.g. 212 dp minus 58 dp gives 154 dp before the
     * conversion to px.
     */
    float height;
    private RelativeLayout relative_find_car;
    /**
     * Refresh timer. onResume creates it only when it is null, and onPause and onDestroy cancel it
     * and null it, so at most one runs at a time.
     */
    private Timer myTimer;
    /**
     * Navigation chooser, built once in showNavigationDialg and shown again on later taps; both
     * navigation handlers dismiss it after starting their intent.
     */
    private AlertDialog navigationDialog;
    /**
     * Destination name for the com.autonavi.minimap route intent. It starts as the stored address
     * of the current device and is replaced by each reverse geocode reply.
     */
    private String endAddress;
    private Switch find_djzz_switch;

    /*点击查看车辆图片*/
    private Dialog dialog_picture;
    private View view_pic;
    private ImageView image_pictures;
    /**
     * URL of the picture now loaded into dialog_picture. showPicDialog compares it with the
     * current device's picture to decide whether to reload.
     */
    private String mPublicPhotoPath;
    /**
     * Created and started in initView and stopped and nulled in onFinish.
     */
    DataRequestHelper dataRequestHelper;

    /**
     * Request body for the find command. It is reused and cleared before each send so keys from
     * another device do not remain.
     */
    private Map<Object, Object> map = new HashMap<>();
    /**
     * Follows the find switch. While it is true, onFinish refuses to go back to the vehicle list
     * and shows a toast instead.
     */
    private boolean isFinding = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventBusAddress receive geocode replies. It is guarded so a second
        // register call cannot fail, and it is undone in onFinish or onDestroy.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        setContentView(R.layout.activity_findloc);
        ImageView imageView_right = (ImageView) findViewById(R.id.aabattery_right_title);
        imageView_right.setVisibility(View.VISIBLE);

        ImageView imageView_finish = (ImageView) findViewById(R.id.aabattery_finish);
        imageView_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinish();
            }
        });

        // The right title button runs the same refresh path that the timer runs every 30 seconds.
        imageView_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
        // Seeds endAddress from the stored address so the route intent has a name even before any
        // geocode reply arrives.
        if (Currency.myLocationListBean != null)
            endAddress = Currency.myLocationListBean.getAddress();
        initView();
    }

    private void initView() {

        // Guarded so the helper is created and started only once, even if initView were called
        // again.
        if (dataRequestHelper == null) {
            dataRequestHelper = new DataRequestHelper(this);
            dataRequestHelper.onCreate();
        }

        image_trace_pt = (ImageView) findViewById(R.id.image_trace_pt);
        find_djzz_switch = (Switch) findViewById(R.id.find_djzz_switch);

        find_lin_loc = (LinearLayout) findViewById(R.id.find_lin_loc);   /*折叠 按钮*/
        find_adrs_text = (TextView) findViewById(R.id.find_adrs_text);   /*车辆地址*/
        find_name_text = (TextView) findViewById(R.id.find_name_text);   /*车辆 名字*/
        find_name_v = (TextView) findViewById(R.id.find_name_v);   /*电压*/
        find_spd_text = (TextView) findViewById(R.id.find_spd_text);     /*速度*/
        find_time_text = (TextView) findViewById(R.id.find_time_text);   /*设备上传时间*/

        /* 地图 下面 空间*/
        find_maptrffic_image = (ImageView) findViewById(R.id.find_maptrffic_image);
        find_maptype_image = (ImageView) findViewById(R.id.find_maptype_image);
        find_pano_image = (ImageView) findViewById(R.id.find_pano_image);
        pos_lin_window = (LinearLayout) findViewById(R.id.pos_lin_window);
        textView_title = (TextView) findViewById(R.id.aabattery_title);      /*标题*/
        find_position_text = (TextView) findViewById(R.id.find_position_text);
        relative_find_car = (RelativeLayout) findViewById(R.id.relative_find_car);

        mapView = (MapView) findViewById(R.id.mapView);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        mBaiduMap = mapView.getMap();
        // Enables the layer that shows the phone's own position; onStart turns it on again and
        // onStop turns it off.
        mBaiduMap.setMyLocationEnabled(true);
        // The map opens at zoom level 15; zoomInMap and zoomOutMap then step from there within 2
        // to 24.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15f));      /*放大一定比例*/
        // Marker taps are routed to onMarkerClick, which makes the tapped device current.
        mBaiduMap.setOnMarkerClickListener(this);

        mLocationClient = new LocationClient(getApplicationContext());
        // Each fix moves the own-position layer, with its accuracy radius, and stores the
        // coordinates in mLatLng. Fixes arrive only while the client is started between onStart
        // and onStop.
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                mBaiduMap.setMyLocationData(new MyLocationData.Builder()
                        .accuracy(bdLocation.getRadius())
                        .longitude(bdLocation.getLongitude())
                        .latitude(bdLocation.getLatitude()).build());
                mLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());

            }
        });


        LocationClientOption option = new LocationClientOption();
        // Fixes are requested in bd09ll, the same system as the devices' getBdLat and getBdLon
        // values, so the own-position layer and the markers share one coordinate system.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        // Asks for a new fix every 1000 ms while the client runs, with GPS allowed and
        // high-accuracy mode.
        option.setScanSpan(1000);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mLocationClient.setLocOption(option);
        // With no current device or no location, markerLatLng stays null and
        // centerToMarkerLocation does nothing until a marker is tapped.
        if (Currency.myLocationListBean != null && Currency.myLocationListBean.getLocation() != null)
            markerLatLng = new LatLng(Currency.myLocationListBean.getLocation().getBdLat(),
                    Currency.myLocationListBean.getLocation().getBdLon());

        /*弹窗 控件 根布局*/
        linearLayout_window = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_track_window, null);

        find_djzz_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                // The shared map is cleared first so no key from the previous order is carried
                // over. Without a current device, only the content key is sent; without its
                // location, no deviceProtocol.
                map.clear();
                if (Currency.myLocationListBean != null){
                    map.put("terminalID",Currency.myLocationListBean.getTerminalID());
                    if (Currency.myLocationListBean.getLocation() != null)
                        map.put("deviceProtocol",Currency.myLocationListBean.getLocation().getDeviceProtocol());
                }

                // isFinding follows the switch whatever the order's outcome, since neither
                // callback below acts on the reply.
                isFinding = check;
                if (check){	//寻车开
                    // The content value carries the ON or OFF command string, chosen by the new
                    // switch state.
                    map.put("content","BMS,BUZZER,ON#");
                }else{         //寻车关
                    map.put("content","BMS,BUZZER,OFF#");
                }
                // The map is sent as JSON, e.g.
                // {"terminalID":…,"deviceProtocol":…,"content":"BMS,BUZZER,ON#"}; the key order
                // follows the HashMap.
                NewHttpUtils.sendOrder(new Gson().toJson(map), FindLocationActivity.this, new ResponseCallback() {
                    @Override
                    public void TaskCallBack(Object object) {

                    }

                    @Override
                    public void FailCallBack(Object object) {

                    }
                });
            }
        });
        /*查看电池 车辆图片*/

        image_trace_pt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               showPicDialog();
            }
        });
    }
    /**
     * Handles three cases. With no picture, a toast appears. On the first call with a picture, the
     * dialog is built and shown. On later calls the dialog is reused, and the image is reloaded
     * only when the device's picture URL has changed.
     */
    private void showPicDialog() {
        if (Currency.myLocationListBean.getPicture().equals("")) {
            Toast.makeText(BMapManager.getContext(),"当前设备没有车辆图片",Toast.LENGTH_SHORT).show();
        }else if (dialog_picture == null){
            // Stored so later calls can tell whether the current device's picture differs from the
            // one already loaded.
            mPublicPhotoPath = Currency.myLocationListBean.getPicture();
            dialog_picture = new Dialog(FindLocationActivity.this, R.style.ActionDialogStyle);
            view_pic = getLayoutInflater().inflate(R.layout.dialog_picture, null);
            image_pictures = (ImageView)view_pic.findViewById(R.id.image_picture);
            // Both the disk cache and the memory cache are skipped, so every load fetches the
            // image again.
            Glide.with(FindLocationActivity.this).load(Currency.myLocationListBean.getPicture()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(image_pictures);
            dialog_picture.setContentView(view_pic);
            dialog_picture.setCanceledOnTouchOutside(true);

            Window dialogWindow = dialog_picture.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            WindowManager wm = (WindowManager) FindLocationActivity.this.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            // The dialog takes 60% of the display height at full width; for example, a 1920 px
            // tall display gives 1152 px.
            lp.height = (int) (height * 0.6);
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            Log.e("lp.height",lp.height + " ; lp.height: " + height);
            // Tapping the picture closes the dialog, and so does a touch outside it (set above).
            view_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_picture.dismiss();
                }
            });
            dialogWindow.setAttributes(lp);
            dialog_picture.show();
        }else {
            // If the picture is unchanged, the existing dialog is only shown again when it is not
            // already showing.
            if (mPublicPhotoPath.equals(Currency.myLocationListBean.getPicture())){
                if (dialog_picture != null && !dialog_picture.isShowing()){

                    dialog_picture.show();
                }
            }else {
                // Records the new URL first, so the next call compares against it even if the
                // dialog was already showing and no reload happened.
                mPublicPhotoPath = Currency.myLocationListBean.getPicture();
                if (dialog_picture != null && !dialog_picture.isShowing()){
                    // This reload wraps the URL in MyGlideUrl, unlike the first load, and again
                    // skips both caches.
                    Glide.with(FindLocationActivity.this).load(new MyGlideUrl(Currency.myLocationListBean.getPicture())).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(image_pictures);
                    dialog_picture.show();
                }
            }
        }
    }

    /*显示自身地理信息*/
    public void displayPersonalInformation(LocationListBean locationListBean) {
        Log.e("locationListBean", locationListBean.toString());
        // Both timestamps go through DateHelper to a string and back to a Date. The gap from the
        // UTC time to the state time then decides between the online and the stationary display.
        Date utcDate = DateHelper.StringTimeToDataTime(DateHelper.timeStampToStringTime(locationListBean.getLocation().getUtcTime()));
        Date stateDate = DateHelper.StringTimeToDataTime(DateHelper.timeStampToStringTime(locationListBean.getLocation().getStateTime()));

        /*速度  在线 离线 图标*/

        if (locationListBean.getState() == 1) {                                                       /*判断 在线 1 无定位3 离线2*/
            // Example: a state time 40 s after the UTC time gives a gap under 60 s, so the speed
            // decides the icon; a 90 s gap goes to the stationary branch below.
            long dates = stateDate.getTime() - utcDate.getTime();
            if (DateHelper.getSeconds(dates) < 60L){                              //上传间隔小于60秒，判断在线、静止
                // At or below 10 the speed shown is forced to 0km/h and the stationary icon is
                // used; above 10 the real speed is shown with the online icon.
                if (locationListBean.getLocation().getSpeed() <= 10){                   //速度小于10，设备定义为无定位 ，状态改为 静止
                    find_spd_text.setText("0km/h");
                    Drawable drawableright = getResources().getDrawable(R.drawable.jingzhi);
                    // Shows the vehicle number, or the nickname when the number is empty.
                    find_name_text.setText(locationListBean.getCarNumber().isEmpty() ? locationListBean.getNickname() : locationListBean.getCarNumber());
                    find_name_text.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableright, null);
                    find_name_text.setCompoundDrawablePadding(4);
                }else{
                    find_spd_text.setText(locationListBean.getLocation().getSpeed() + "km/h");
                    Drawable drawableright = getResources().getDrawable(R.drawable.zaixian);
                    find_name_text.setText(locationListBean.getCarNumber().isEmpty() ? locationListBean.getNickname() : locationListBean.getCarNumber());
                    find_name_text.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableright, null);
                    find_name_text.setCompoundDrawablePadding(4);
                }
            }else {                                                                             //设备发包大于60秒，设备定义为 静止
                find_spd_text.setText("0km/h");
                Drawable drawableright = getResources().getDrawable(R.drawable.jingzhi);
                find_name_text.setText(locationListBean.getCarNumber().isEmpty() ? locationListBean.getNickname() : locationListBean.getCarNumber());
                find_name_text.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableright, null);
                find_name_text.setCompoundDrawablePadding(4);
            }
        } else {
            /*离线*/
            find_spd_text.setText("0km/h");
            // Any state other than 1 shows 0km/h with the offline icon, whatever the times.
            Drawable drawableright = getResources().getDrawable(R.drawable.lixian);
            find_name_text.setText(locationListBean.getCarNumber().isEmpty() ? locationListBean.getNickname() : locationListBean.getCarNumber());
            find_name_text.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableright, null);
            find_name_text.setCompoundDrawablePadding(4);
        }

        // Voltage is written only when it is positive, so a zero reading leaves the text from an
        // earlier device in place.
        if (locationListBean.getLocation().getVoltage() > 0){
            find_name_v.setText("车电压: " + locationListBean.getLocation().getVoltage()+"V");
        }

        // The address is read from the global current bean, which onEventBusAddress has just
        // updated, rather than from the argument.
        find_adrs_text.setText("" + Currency.myLocationListBean.getAddress());                  /*车辆位置*/
        find_time_text.setText(DateHelper.UtcLongDategLocaTimeString(locationListBean.getLocation().getStateTime()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The location layer and client are started here and stopped in onStop. onFinish may null
        // the client first, hence the null check.
        mBaiduMap.setMyLocationEnabled(true);
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView must follow the activity lifecycle; this call pairs with mapView.onPause and
        // mapView.onDestroy below.
        mapView.onResume();
        // 0 shows one device (Currency.myLocationListBean) with the find switch and picture
        // button. 1 shows the device list with the fold-down panel. Both clear the map before
        // adding markers.
        switch (Currency.FIND_MY_POS) {
            case 0:
                mBaiduMap.clear();
                if (Currency.myLocationListBean != null && Currency.myLocationListBean.getLocation() != null){
                    // Mode 0 centres on the single device and gives it the only marker, provided
                    // it has a location.
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(Currency.myLocationListBean.getLocation().getBdLat(), Currency.myLocationListBean.getLocation().getBdLon())));
                    addSubstance(Currency.myLocationListBean);               /*添加位置图表*/
                }
                // Mode 0 hides the lower panel and shows the find area, the panorama button and
                // the picture button.
                pos_lin_window.setVisibility(View.GONE);
                textView_title.setText(R.string.find_clzz);
                find_position_text.setVisibility(View.VISIBLE);
                relative_find_car.setVisibility(View.VISIBLE);
                find_pano_image.setVisibility(View.VISIBLE);
                image_trace_pt.setVisibility(View.VISIBLE);
                break;
            case 1:
                mBaiduMap.clear();
                // Markers are added only for devices not in state 3 or 4, with a location, not
                // both coordinates 0, and not expired. The address lookup below is for the current
                // device, as after a marker tap, and only when it has a location.
                if (Currency.myLocationList.size() != 0) {

                    // Example: a device in state 1 at 0,0 is skipped, while one at 0,5 gets a
                    // marker unless it is expired.
                    for (int i = 0; i < Currency.myLocationList.size(); i++) {
                        if (Currency.myLocationList.get(i).getState()
                                !=3 && Currency.myLocationList.get(i).getState()!=4
                                && Currency.myLocationList.get(i).getLocation() != null &&
                                (Currency.myLocationList.get(i).getLocation().getBdLon() !=0 || Currency.myLocationList.get(i).getLocation().getBdLat() != 0)
                                && !Currency.myLocationList.get(i).isExpire()) {   /*添加位置图表*/
                            addSubstance(Currency.myLocationList.get(i));
                        }
                    }
                    if (Currency.myLocationListBean != null && Currency.myLocationListBean.getLocation() != null) {
                        // Fills the lower panel through the reply that arrives at
                        // onEventBusAddress.
                        reverseGeocode(Currency.myLocationListBean);
                        markerLatLng = new LatLng(Currency.myLocationListBean.getLocation().getBdLat(), Currency.myLocationListBean.getLocation().getBdLon());
                    }
                }
                find_pano_image.setVisibility(View.GONE);
                pos_lin_window.setVisibility(View.VISIBLE);
                textView_title.setText(R.string.pos_wdwz);
                find_position_text.setVisibility(View.GONE);
                image_trace_pt.setVisibility(View.GONE);
                relative_find_car.setVisibility(View.GONE);
                // Both sizes are converted from dp so the fold distance scales with screen
                // density.
                height = Currency.dp2px(getApplicationContext(), 58);
                viewHeight = Currency.dp2px(getApplicationContext(), 212);   /*备注界面高度*/
                break;
        }
        // onPause nulls the timer, so each resume starts a fresh one: the first refresh comes 30 s
        // after resuming, then one every 30 s.
        if (myTimer == null) {
            myTimer = new Timer();
            myTimer.schedule(new TimerTaskData(), 30000, 30000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops own-position updates while the screen is not visible; onStart starts them again.
        mBaiduMap.setMyLocationEnabled(false);
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Hides any open info window and cancels outstanding requests through NewHttpUtils while
        // the screen is paused.
        mBaiduMap.hideInfoWindow();
        NewHttpUtils.cancelCall();

        if (myTimer != null) {
            // Cancelled here, and not only in onDestroy, so no refresh runs while the screen is in
            // the background.
            myTimer.cancel();
            myTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Guarded because onFinish may already have unregistered.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
        System.gc();
    }

    /*车辆信息列表             车辆轨迹列表*/
    public void findInformation(View view) {
        // Sets the shared flag to 0 before opening TrackInfoListActivity; findTrack sets it to 1
        // and findVehicle to 2 before their own screens open.
        Currency.INFO_TRACK_LIST = 0;
        startActivity(new Intent(this, TrackInfoListActivity.class));
    }

    public void findTrack(View view) {
        Currency.INFO_TRACK_LIST = 1;
        startActivity(new Intent(this, TrackInfoListActivity.class));
    }

    /*车辆列表 回调函数*/
    public void findVehicle(View view) {
        Currency.INFO_TRACK_LIST = 2;
        // VehicleListFragment is started as an activity with the same slide animations that
        // onFinish uses.
        startActivity(new Intent(this, VehicleListFragment.class));
        overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
    }

    /*地图 中心地址 缩放*/
    public void centerToMyLocation(View view) {
        // Nothing happens before the first fix sets mLatLng.
        if (mLatLng != null) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mLatLng));
        }
    }

    public void centerToMarkerLocation(View view) {
        if (markerLatLng != null)
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(markerLatLng));
    }

    public void zoomOutMap(View view) {
        // Steps out only while the zoom is above 2; for example, at 3 one step out is taken and at
        // 2 nothing happens.
        if (mBaiduMap.getMapStatus().zoom > 2)
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
    }

    public void zoomInMap(View view) {
        // Steps in only while the zoom is below 24.
        if (mBaiduMap.getMapStatus().zoom < 24)
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
    }

    /*地图类型*/
    public void mapType(View view) {
        // Toggles between the satellite and normal map types and swaps the button icon to match.
        if (BaiduMap.MAP_TYPE_SATELLITE == mBaiduMap.getMapType()) {
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            find_maptype_image.setImageResource(R.drawable.putongmoshi_icon);
        } else {
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
            find_maptype_image.setImageResource(R.drawable.select_putongditu_icon);
        }
    }

    /*地图 街景*/
    public void mapPano(View view) {
        // A panorama needs a current device with a location; otherwise a toast is shown and
        // nothing opens.
        if (Currency.myLocationListBean == null || Currency.myLocationListBean.getLocation() == null) {
            ToastUtil.showToast(getApplicationContext(),getResources().getString(R.string.func_sbxxyw));
            return ;
        }
        startActivity(new Intent(this,PanoramaActivity.class));

    }

    /*地图 实时路况*/
    public void mapTrffic(View view) {
        // Toggles the live traffic layer and swaps the button icon to match.
        if (mBaiduMap.isTrafficEnabled()) {
            mBaiduMap.setTrafficEnabled(false);
            find_maptrffic_image.setImageResource(R.drawable.lukuangjiance_icon);
        } else {
            mBaiduMap.setTrafficEnabled(true);
            find_maptrffic_image.setImageResource(R.drawable.select_lukuangjiance_icon);
        }
    }

    /*折叠定位框*/
    public void scollAnimation(View view) {
        // A tap while the animator runs is ignored. folded flips only when a new animation
        // actually starts, so the flag always matches the last move begun.
        if (folded) {
            // Unfold: the panel moves from the folded offset back to 0.
            if (mObjectAnimator == null || !mObjectAnimator.isRunning()) {
                mObjectAnimator = ObjectAnimator.ofFloat(pos_lin_window, "translationY", viewHeight - height, 0f);
                mObjectAnimator.start();
                folded = false;
                find_lin_loc.setBackgroundResource(R.drawable.shouqi_pic);
            }
        } else {
            if (mObjectAnimator == null || !mObjectAnimator.isRunning()) {
                // Fold: the panel slides down by viewHeight minus height, which is 0 unless
                // onResume mode 1 has set both sizes.
                mObjectAnimator = ObjectAnimator.ofFloat(pos_lin_window, "translationY", 0, viewHeight - height);
                mObjectAnimator.start();
                folded = true;
                find_lin_loc.setBackgroundResource(R.drawable.zhankai_pic);
            }
        }
    }

    /*刷新列表*/
    public void refreshData() {
        // All markers are cleared at once; the server reply repaints them in finBatteryLoc.
        mBaiduMap.clear();
        // Mode 1 queries by Currency.CURRENTID once login data is present; mode 0 queries by the
        // current device's id.
        if (Currency.FIND_MY_POS == 1) {
            if (Currency.myLoginDataBean != null && Currency.myLoginDataBean.getData() !=null ){
                Map<Object, Object> map = new HashMap<>();
                map.put("id", Currency.CURRENTID);
                requestJson = new Gson().toJson(map);
            }
        } else {
            if (Currency.myLocationListBean != null){
                Map<Object, Object> map = new HashMap<>();
                map.put("id", Currency.myLocationListBean.getId());
                requestJson = new Gson().toJson(map);
            }

        }
        // requestJson is a field, so when neither branch above builds a body, the body from the last call
        // is sent again. The toast shows only if no body has ever been built.
        if (requestJson != null){
            // The request is started on a new thread and passed to NewHttpUtils through
            // finBatteryLoc.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    finBatteryLoc(requestJson);
                }
            }).start();
        }else {

            ToastUtil.showToast(getApplicationContext(),getResources().getString(R.string.func_sbxxyw));
        }
    }

    /**
     * Last request body built by refreshData; it is kept between refreshes.
     */
    String requestJson;

    /*设备列表查询 接口*/
    public void finBatteryLoc(String requestJson) {
        NewHttpUtils.querrLoocation(requestJson, this, new ResponseCallback() {
            @Override
            public void TaskCallBack(Object object) {                               /*返回 地图 可 定位的 设备列表*/

                // The callback object is cast to the device list; in mode 1 it is filtered with
                // the same state, location and expiry rules as onResume.
                List<LocationListBean> list = (List<LocationListBean>) object;
                if (Currency.FIND_MY_POS == 1){
                    // The global list is emptied before the new list is added, so devices missing
                    // from the reply disappear.
                    Currency.myLocationList.clear();
                    Currency.myLocationList.addAll(list);
                    if (list.size() != 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getState()
                                    !=3 && list.get(i).getState()!=4
                                    && list.get(i).getLocation() != null &&
                                    (list.get(i).getLocation().getBdLon() !=0 || list.get(i).getLocation().getBdLat() != 0)
                                    && !list.get(i).isExpire()) {   /*添加位置图表*/
                                addSubstance(list.get(i));
                            }
                        }
                    }
                }else if (list.size() != 0) {
                    // An empty reply leaves the current device and the cleared map as they are. In
                    // list mode the global list is replaced, not merged.
                    Currency.myLocationListBean = list.get(0);
                    // Only the first entry is used in mode 0; it becomes the current device and
                    // gets the only marker, while the panel text is left as it was.
                    addSubstance(list.get(0));
                }
            }
            @Override
            public void FailCallBack(Object object) {
                // Failures show the callback object's text as a toast.
                ToastUtil.showToast(FindLocationActivity.this.getApplicationContext(), object.toString());
            }
        });
    }

    /*添加定位点*/
    public void addSubstance(LocationListBean locationListBean) {
        // State 1 (online) takes the online icon; any other state the offline one, as the panel
        // does.
        if (locationListBean.getState() == 1) {
            mMakerIcon = BitmapDescriptorFactory.fromResource(R.drawable.car1);
        } else {
            mMakerIcon = BitmapDescriptorFactory.fromResource(R.drawable.off_line_car1);
        }
        // The bean is stored in the marker so onMarkerClick can recover which device was tapped.
        Bundle bundle = new Bundle();
        bundle.putSerializable(MARKER_INFO, locationListBean);
        // Uses the device's Baidu coordinates, so the bean must have a location. zIndex 5 sets the
        // stacking order of the marker among the overlays.
        Marker marker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(new LatLng(locationListBean.getLocation().getBdLat(),
                locationListBean.getLocation().getBdLon())).icon(mMakerIcon).zIndex(5));
        marker.setExtraInfo(bundle);

    }

    /*地址解码*/
    public void reverseGeocode(LocationListBean useBean) {
        // The lookup is asynchronous. The reply is handed to onEventBusAddress via EventBus with a
        // 0 in its third argument, and endAddress is updated for the Gaode route name. The geocoder
        // is destroyed once it has answered.
        GeoCoder geoCoder = GeoCoder.newInstance();
        ReverseGeoCodeOption op = new ReverseGeoCodeOption();
        // Looks up the bean's Baidu coordinates; callers check first that it has a location.
        LatLng latLng = new LatLng(useBean.getLocation().getBdLat(), useBean.getLocation().getBdLon());
        op.location(latLng);
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // fullAddress joins the address and the semantic description with "/", e.g. "A
                // Road/near B".
                String fullAddress = reverseGeoCodeResult.getAddress()+"/"+ reverseGeoCodeResult.getSematicDescription();
                endAddress = reverseGeoCodeResult.getAddress();
                // Each lookup creates its own GeoCoder, so it is destroyed here once it has
                // answered.
                geoCoder.destroy();
                /*使用EventBus 传入数据*/
                EventBus.getDefault().post(new EventBusAddress(reverseGeoCodeResult.getAddress(),fullAddress,0));
            }
        });

        geoCoder.reverseGeoCode(op);
    }

    /*使用EventBus 传入数据*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusAddress(EventBusAddress address) {
        // The reply sets the address of the current global bean, which each lookup is made for.
        // The map then centres on markerLatLng, its position. Mode 0 shows the info window 30 px
        // above the marker; mode 1 fills the lower panel instead.
        Currency.myLocationListBean.setAddress(address.getMyAddress());
        // Relies on markerLatLng, which onMarkerClick and onResume set right after starting the
        // lookup; the reply arrives later, asynchronously.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(markerLatLng));
        if (0 == Currency.FIND_MY_POS) {
            // The window view is drawn into a bitmap after showWondow has filled it, so later
            // changes to linearLayout_window do not reach the window already shown.
            infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(showWondow(linearLayout_window, Currency.myLocationListBean)),
                    markerLatLng, -30, new InfoWindow.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick() {
                    // Tapping the info window hides it.
                    mBaiduMap.hideInfoWindow();
                }
            });
            mBaiduMap.showInfoWindow(infoWindow);
        } else {
            displayPersonalInformation(Currency.myLocationListBean);
        }
    }
    /**
     * Interface method left empty; taps on the window are handled by the listener passed to the
     * InfoWindow.
     */
    @Override
    public void onInfoWindowClick() {

    }

    /*点击 定位标识*/
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The tapped marker's bean becomes the current device that the panel, navigation and
        // panorama handlers then read.
        Currency.myLocationListBean = (LocationListBean) marker.getExtraInfo().getSerializable(MARKER_INFO);
        reverseGeocode(Currency.myLocationListBean);
        markerLatLng = new LatLng(Currency.myLocationListBean.getLocation().getBdLat(), Currency.myLocationListBean.getLocation().getBdLon());
        if (Currency.FIND_MY_POS == 1) {
        }
        return false;
    }

    /*获得标识信息*/
    public LinearLayout showWondow(LinearLayout linearLayout_holder, LocationListBean locationListBean) {
        // The holder is built only when the layout has no tag, which is on the first call, since
        // the same layout is reused for every window.
        if (null == linearLayout_holder.getTag()) {
            itemWindowHolder = new ItemWindowHolder();
            itemWindowHolder.item_window_trackname = (TextView) linearLayout_holder.findViewById(R.id.item_window_trackname);
            itemWindowHolder.item_window_trackimei = (TextView) linearLayout_holder.findViewById(R.id.item_window_trackimei);
            itemWindowHolder.item_window_tracktime = (TextView) linearLayout_holder.findViewById(R.id.item_window_tracktime);
            itemWindowHolder.item_window_tracklocaltime = (TextView) linearLayout_holder.findViewById(R.id.item_window_tracklocaltime);
            itemWindowHolder.item_window_trackaddr = (TextView) linearLayout_holder.findViewById(R.id.item_window_trackaddr);
            itemWindowHolder.item_window_trackgps = (TextView) linearLayout_holder.findViewById(R.id.item_window_trackgps);
            itemWindowHolder.item_window_trackdis = (TextView) linearLayout_holder.findViewById(R.id.item_window_trackdis);
            itemWindowHolder.item_window_traccktyp = (TextView) linearLayout_holder.findViewById(R.id.item_window_traccktyp);
            itemWindowHolder.item_window_tracckv = (TextView) linearLayout_holder.findViewById(R.id.item_window_tracckv);
            linearLayout_holder.setTag(itemWindowHolder);
        }


        // Shows the vehicle number, or the nickname when the number is empty, then the terminal ID
        // and the address.
        itemWindowHolder.item_window_trackname.setText(locationListBean.getCarNumber().isEmpty() ? locationListBean.getNickname() : locationListBean.getCarNumber());
        itemWindowHolder.item_window_trackimei.setText(locationListBean.getTerminalID());
        itemWindowHolder.item_window_trackaddr.setText("" + locationListBean.getAddress());
        // Voltage is shown only above 1; otherwise the text left from an earlier device stays.
        if (locationListBean.getLocation().getVoltage() > 1)
            itemWindowHolder.item_window_tracckv.setText("车电压: " + locationListBean.getLocation().getVoltage() + "V");

        /*定位时间*/
        Date utcDate = DateHelper.StringTimeToDataTime(DateHelper.timeStampToStringTime(locationListBean.getLocation().getUtcTime()));
        // In state 1 the gap between the state time and the UTC time chooses between the moving
        // and the stationary label.
        Date stateDate = DateHelper.StringTimeToDataTime(DateHelper.timeStampToStringTime(locationListBean.getLocation().getStateTime()));
        Date curDate = new Date(System.currentTimeMillis());
        if ( locationListBean.getState() == 1) {
            long dates = stateDate.getTime() - utcDate.getTime();
            String mydatas = DateHelper.longDateToNormalStringTime(dates);

            if (DateHelper.getSeconds(dates) < 60L){                              //上传间隔小于60秒，判断在线、静止
                if (locationListBean.getLocation().getSpeed() <= 10){                   //速度小于10，设备定义为无定位 ，状态改为 静止
                    // A gap of at most 100000 shows the stationary label alone; a larger gap
                    // appends the formatted gap.
                    if (dates <= 100000){
                        itemWindowHolder.item_window_tracktime.setText(getResources().getString(R.string.veh_jz));
                    }else {
                        itemWindowHolder.item_window_tracktime.setText(getResources().getString(R.string.veh_jz)+mydatas);
                    }
                }else{
                    itemWindowHolder.item_window_tracktime.setText(getResources().getString(R.string.veh_xs));
                }
            }else {
                itemWindowHolder.item_window_tracktime.setText(getResources().getString(R.string.veh_jz)+mydatas);
            }
        } else {
            // For a device that is not in state 1, the label shows the time since its last state
            // time, taking now through DateHelper.LocalDateToUtcLong.
            long dates = DateHelper.LocalDateToUtcLong(curDate) - stateDate.getTime();
            String mydatas = DateHelper.longDateToNormalStringTime(dates);
            itemWindowHolder.item_window_tracktime.setText(getResources().getString(R.string.veh_lx) + mydatas);
        }

        itemWindowHolder.item_window_tracklocaltime.setText(DateHelper.UtcLongDategLocaTimeString(locationListBean.getLocation().getStateTime()));

        // Gps is checked before Bds; any other type is shown as the generic label followed by the
        // raw type.
        if (locationListBean.getLocation().getLocationType().contains("Gps")) {
            itemWindowHolder.item_window_traccktyp.setText(getResources().getString(R.string.fin_wxdw));
        } else if (locationListBean.getLocation().getLocationType().contains("Bds")) {
            itemWindowHolder.item_window_traccktyp.setText(getResources().getString(R.string.fin_bddw));
        } else {
            itemWindowHolder.item_window_traccktyp.setText(getResources().getString(R.string.fin_dwlx) + locationListBean.getLocation().getLocationType());
        }

        return linearLayout_holder;
    }

    /*关闭当前界面*/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false; only Back calls onFinish.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onFinish();
        return false;
    }

    public void onFinish() {
        // When the screen was opened from the vehicle list, Back opens the vehicle list again
        // instead of finishing, unless a find is running.
        if (Currency.COME_FROM_VEH) {
            if (isFinding){
                ToastUtil.showToast(getApplicationContext(),"正在寻车，请先关闭寻车");
            }else{
                Currency.COME_FROM_VEH = false;
                startActivity(new Intent(FindLocationActivity.this, VehicleListFragment.class));
                overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
            }
        } else {
            // A normal exit releases the helper, EventBus, location client, animator, marker icon
            // and dialog before finishing.
            if (dataRequestHelper !=null ){
                dataRequestHelper.onStop();
                dataRequestHelper = null;
            }
            if (EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().unregister(this);
            }
            if (mLocationClient != null) {
                mLocationClient.stop();
                mLocationClient = null;
            }
            if (mObjectAnimator != null) {
                mObjectAnimator.cancel();
                mObjectAnimator = null;
            }
            if (mMakerIcon != null) {
                // Releases the icon's bitmap before the reference is dropped.
                mMakerIcon.recycle();        /*回收资源*/
                mMakerIcon = null;
            }
            if (infoWindow != null) {
                infoWindow = null;
            }
            if (itemWindowHolder != null) {
                itemWindowHolder = null;
            }

            if (navigationDialog !=null) {
                navigationDialog.dismiss();
                navigationDialog = null;
            }

            finish();
            System.gc();
        }
    }

    /*弹出 导航界面*/
    public void showNavigationDialg(View view) {
        // Navigation needs a current device with a location.
        if (Currency.myLocationListBean == null || Currency.myLocationListBean.getLocation() == null) {
            ToastUtil.showToast(getApplicationContext(),getResources().getString(R.string.func_sbxxyw));
            return ;
        }
        // The dialog is built once and shown again on later calls.
        if (navigationDialog == null) {
            View viewlayout = LayoutInflater.from(this).inflate(R.layout.diaolg_navigation_layout, null);
            navigationDialog = new AlertDialog.Builder(this).create();
            navigationDialog.setView(viewlayout);
            navigationDialog.show();
        } else {
            navigationDialog.show();
        }
    }

    /*百度导航*/
    public void navigationByBd(View view) {
        // The route intent is built only when the package is installed, as reported by
        // isInstallByread; otherwise a toast is shown.
        if (isInstallByread("com.baidu.BaiduMap")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The destination is the device's Baidu coordinates and the origin is the
                        // phone's own position ("我的位置"), in driving mode.
                        Intent intent = Intent.getIntent("intent://map/direction?" +
                                "destination=latlng:" + Currency.myLocationListBean.getLocation().getBdLat() + "," + Currency.myLocationListBean.getLocation().getBdLon() + "|name:"
                                + "&origin=我的位置&mode=driving&src=yourCompanyName|yourAppName#Intent;" +
                                "scheme=bdapp;package=com.baidu.BaiduMap;end");
                        startActivity(intent); //启动调用
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // The chooser is closed right after the thread starts, without waiting for the intent.
            navigationDialog.dismiss();
        } else {
            ToastUtil.showToast(BMapManager.getContext(), getResources().getString(R.string.fin_wazbd));

        }

    }
    /*高德导航*/
    public void navigationByGd(View view) {
        if (isInstallByread("com.autonavi.minimap")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Converts the coordinates from BD-09 to GCJ-02 for the com.autonavi.minimap
                    // app; the result is read back through getWgLat and getWgLon.
                    GpsDataBean gpsend = LatLngTransformation.bd09_To_Gcj02(Currency.myLocationListBean.getLocation().getBdLat(),
                            Currency.myLocationListBean.getLocation().getBdLon());
                    try {
                        // endAddress is URI-encoded as the destination name and may still be the
                        // stored address if no geocode reply has come yet.
                        Intent intent = Intent.getIntent(
                                "androidamap://route?sourceApplication=softname&sname=我的位置&dlat=" +
                                        gpsend.getWgLat() + "&dlon=" + gpsend.getWgLon() + "&dname="+Uri.encode(endAddress)+"&dev=0&m=0&t=1");
                        startActivity(intent); //启动调用
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            navigationDialog.dismiss();
        } else {
            ToastUtil.showToast(BMapManager.getContext(), getResources().getString(R.string.fin_wazgd));
        }
    }


    /**
     * Scheduled by onResume every 30 s and stopped with its Timer in onPause or onDestroy.
     */
    private class TimerTaskData extends TimerTask {
        @Override
        public void run() {
            // This runs on the Timer's own thread; the refresh touches the map, so it runs on the
            // main thread.
            Log.e("TimerTaskData", "TimerTaskData");
            /*开始请求 数据网络*/
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            });
        }
    }


}
