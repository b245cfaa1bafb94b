/*
 * Lets the user either pick a point on a Baidu map and hand it back to the caller, or, when the
 * static flag Currency.QUERRY_REPAIR is set, browse service points near the current position. The
 * location client is started in onStart and stopped in onStop, and it feeds fixes to one listener.
 * Only the first fix centres the map and then either places the pick marker or, in query mode,
 * fetches service points and turns them into markers that carry their Data. In pick mode every
 * finished map move puts the pick marker at the map centre, stores that point in myRepairLatLng
 * and reverse geocodes it; the address comes back through EventBus onto the address label. The
 * back key, the title back button and the set button return the point and the label text through
 * goBackForLatLng, and tapping a service marker opens one reused popup whose buttons place a call
 * or open a dialog that hands the route to Baidu Map or Amap.
 */
package com.sytetor.anbattery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.sytetor.anbattery.entity.Data;
import com.sytetor.anbattery.entity.GpsDataBean;
import com.sytetor.anbattery.order.NewHttpUtils;
import com.sytetor.anbattery.order.ResponseCallback;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.EventBusAddress;
import com.sytetor.anbattery.util.LatLngTransformation;
import com.sytetor.anbattery.util.ToastUtil;

import java.net.URISyntaxException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Action1;

/**
 * 选择服务点界面
 */
public class RepairAddressActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener, BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMapClickListener {
    private TextView textView_title, text_repair_set, text_repair_address;
    private MapView repair_map;
    private View repair_window_address;
    private BaiduMap mBaiduMap;
    private BitmapDescriptor mMakerIcon;
    private BitmapDescriptor repairMarkerIcon;
    private Marker repairAddrMarker;
    private LocationClient mLocationClient;
    private LinearLayout repair_lin_address;
    /**
     * Set by the first location fix or a finished map move. goBackForLatLng reads it and, while it
     * is still null, returns without a result.
     */
    private LatLng myRepairLatLng;//选的的服务点坐标
    private WindowHolder holder = null;// 弹出窗口的holder
    private List<Marker> repairMarkerList;
    private AlertDialog navigationDialog;// 导航Dialog
    /**
     * Stays true for the rest of the activity's life, so restarting the client in onStart after
     * onStop does not recentre the map or query service points again.
     */
    private boolean located;// 已收到第一次定位
    /**
     * Kept as a field so onDestroy can pass the same object to unRegisterLocationListener.
     */
    private BDLocationListener mLocationListener;// 定位监听
    private Data navigationData;// 导航的服务点

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws when the same subscriber registers twice, so the check guards against
        // registering again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_repair_map);
        initView();
    }

    /**
     * 初始化VIew
     */
    private void initView() {
        textView_title = (TextView) findViewById(R.id.aabattery_title);
        text_repair_set = (TextView) findViewById(R.id.text_repair_set);
        text_repair_address = (TextView) findViewById(R.id.text_repair_address);
        repair_lin_address = (LinearLayout) findViewById(R.id.repair_lin_address);
        ImageView imageView_right = (ImageView) findViewById(R.id.aabattery_right_title);
        imageView_right.setVisibility(View.GONE);
        ImageView imageView_finish = (ImageView) findViewById(R.id.aabattery_finish);
        imageView_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In pick mode the title back button returns the chosen point, as the set button
                // does; in query mode it closes without a result.
                if (!Currency.QUERRY_REPAIR) {// 不是查询状态
                    goBackForLatLng();
                } else {
                    finish();
                }
            }
        });
        // The flag fixes the screen's mode at creation: query mode hides the address bar and uses
        // the nearby title, and pick mode shows the bar.
        if (Currency.QUERRY_REPAIR) {
            repair_lin_address.setVisibility(View.GONE);
            textView_title.setText(getResources().getString(R.string.func_fj));
        } else {
            repair_lin_address.setVisibility(View.VISIBLE);
            textView_title.setText(getResources().getString(R.string.about_xldwz));
        }
        repair_map = (MapView) findViewById(R.id.repair_map);
        mBaiduMap = repair_map.getMap();
        mBaiduMap.setMyLocationEnabled(true);//设置我的位置为可用
        mMakerIcon = BitmapDescriptorFactory.fromResource(R.drawable.dailishang_xuandiandingwei_icon);
        repairMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.xiulidian_zuobiao_icon);
        // Zoom level 15 is only the starting scale. The first fix recenters through
        // animateMapStatus and keeps the zoom the user has set.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15f));
        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setOnMapClickListener(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
        // 定位客户端
        mLocationClient = new LocationClient(getApplicationContext());
        // Set before the client starts, so the first fix already comes in bd09ll, the coordinate
        // system of the map and of the markers built from getBdLat/getBdLon. A scan span of 1000
        // asks for one fix every 1000 ms.
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");// 设置返回值坐标类型。
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setScanSpan(1000);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(mLocationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Every fix updates the map's location layer, with the fix radius as the accuracy
                // circle; this runs before the located check, so the dot keeps moving after the
                // first fix.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(bdLocation.getRadius())
                        .longitude(bdLocation.getLongitude())
                        .latitude(bdLocation.getLatitude())
                        .build();
                mBaiduMap.setMyLocationData(locData);
                // Later fixes only move the location dot; the pick marker, the points query and
                // the centring belong to the first fix.
                if (located) {
                    return;
                }
                located = true;
                // Set from the first fix in both modes: in query mode it is the centre of the
                // service point search, and in pick mode it is the point returned if the user
                // never moves the map. It replaces any point that a map move stored before the
                // first fix arrived.
                myRepairLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                //维修点
                if (!Currency.QUERRY_REPAIR && repairAddrMarker == null) {  // 不是查询状态
                    // Pick marker, unless a map move already placed it. onMarkerClick tells it
                    // apart from service markers by identity, since it carries no "repair" extra.
                    repairAddrMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions()
                            .position(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()))
                            .icon(mMakerIcon)
                            .zIndex(5));
                }
                // Service points are fetched only in query mode and only when
                // Currency.myLocationListBean is non-null; the request is made from a new thread
                // rather than from the location callback.
                if (Currency.myLocationListBean != null && Currency.QUERRY_REPAIR) {//查询状态
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            NewHttpUtils.findAllRepair(1, myRepairLatLng.latitude, myRepairLatLng.longitude, RepairAddressActivity.this,
                                    new ResponseCallback() {
                                        @Override
                                        public void TaskCallBack(Object object) {
                                            // The success object is cast to a list of Data, and
                                            // each entry becomes one marker; the failure callback
                                            // adds no markers and shows nothing.
                                            List<Data> repairList = (List<Data>) object;
                                            addRepairMarker(repairList);// 添加点
                                        }

                                        @Override
                                        public void FailCallBack(Object object) {

                                        }
                                    });
                        }
                    }).start();
                }
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(myRepairLatLng));
            }
        });
        // Inflated once without a parent; the same view serves as the popup for every service
        // marker, and its tag holds the WindowHolder after first use.
        repair_window_address = LayoutInflater.from(this).inflate(R.layout.window_repair, null);
        text_repair_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackForLatLng();
            }
        });
    }

    /**
     * 在地图上添加服务点标记
     */
    private void addRepairMarker(List<Data> repairList) {
        // Observable.from emits the list's elements one by one during subscribe, so each Data gets
        // exactly one marker, and an empty list adds none.
        Observable.from(repairList).subscribe(new Action1<Data>() {
            @Override
            public void call(Data repair) {
                Marker marker = (Marker) mBaiduMap.addOverlay(new MarkerOptions()
                        .zIndex(5)
                        .position(new LatLng(repair.getBdLat(), repair.getBdLon()))
                        .icon(repairMarkerIcon));
                // The Data travels in the marker's extra bundle under "repair", the key
                // onMarkerClick reads it back with.
                Bundle bundle = new Bundle();
                bundle.putSerializable("repair", repair);
                marker.setExtraInfo(bundle);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location updates and the dot run only while the activity is visible; the isStarted check
        // avoids starting a client that is already running.
        mBaiduMap.setMyLocationEnabled(true);
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBaiduMap.setMyLocationEnabled(false);
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Any marker other than the pick marker is treated as a service marker, so each one must
        // carry the "repair" extra set in addRepairMarker.
        if (!marker.equals(repairAddrMarker)) {
            Data repair = (Data) marker.getExtraInfo().getSerializable("repair");
            ceateWindow(repair);
            // The popup is a single view, so it is detached before being added again, because
            // adding a view that still has a parent throws.
            repair_map.removeView(repair_window_address);
            // mapMode ties the popup to the marker's geographic position rather than to screen
            // coordinates, and the y offset of -30 shifts it from the marker's point.
            ViewGroup.LayoutParams params = new MapViewLayoutParams.Builder()
                    .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                    .position(marker.getPosition())
                    .width(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .yOffset(-30)
                    .build();
            repair_map.addView(repair_window_address, params);
        }
        return false;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Only pick mode reacts to map moves; in query mode panning leaves the chosen point
        // unchanged.
        if (!Currency.QUERRY_REPAIR) {// 不是查询
            // When no first fix has placed the pick marker yet, it is created here: at the saved
            // location from Currency.myLocationListBean if there is one, else at the map centre.
            // Whenever target is non-null, it is then moved to the centre just below.
            if (repairAddrMarker == null) {
                if (Currency.myLocationListBean != null && Currency.myLocationListBean.getLocation() != null) {
                    repairAddrMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions()
                            .position(new LatLng(Currency.myLocationListBean.getLocation().getBdLat(),
                                    Currency.myLocationListBean.getLocation().getBdLon()))
                            .icon(mMakerIcon)
                            .zIndex(5));
                } else if (mapStatus.target != null) {// 还没有定位时放在地图中心
                    repairAddrMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions()
                            .position(mapStatus.target)
                            .icon(mMakerIcon)
                            .zIndex(5));
                }
            }
            // The pick marker follows the map centre, so the user chooses a point by panning. For
            // example, a pan that ends with the centre at (31.2, 121.5) moves the marker there,
            // sets myRepairLatLng to that point and starts a reverse geocode whose result later
            // shows on the label.
            if (mapStatus.target != null) {
                repairAddrMarker.setPosition(mapStatus.target);
                myRepairLatLng = mapStatus.target;
                reverseGeocode(myRepairLatLng);
            } else {
                // With no map centre, the point falls back to the saved location; if that is
                // missing too, nothing changes.
                if (Currency.myLocationListBean != null && Currency.myLocationListBean.getLocation() != null) {
                    repairAddrMarker.setPosition(new LatLng(Currency.myLocationListBean.getLocation().getBdLat(),
                            Currency.myLocationListBean.getLocation().getBdLon()));
                    myRepairLatLng = new LatLng(Currency.myLocationListBean.getLocation().getBdLat(),
                            Currency.myLocationListBean.getLocation().getBdLon());
                    reverseGeocode(myRepairLatLng);
                }
            }
        }
    }

    /**
     * 根据坐标反查地址
     */
    public void reverseGeocode(LatLng latLng) {
        // A new geocoder is made per call and destroyed once its result is in. The result arrives
        // asynchronously, so it goes to the view through EventBus instead of being set here.
        final GeoCoder geoCoder = GeoCoder.newInstance();
        ReverseGeoCodeOption op = new ReverseGeoCodeOption();
        op.location(latLng);
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // Joins the address and the semantic description with "/"; both this string and
                // the bare address go into the event, and the label shows the event's
                // getMyAddress.
                String addressTemp = reverseGeoCodeResult.getAddress() + "/" + reverseGeoCodeResult.getSematicDescription();
                EventBus.getDefault().post(new EventBusAddress(reverseGeoCodeResult.getAddress(), addressTemp, 0));
                // Each geocoder is destroyed only here, after its result has been posted.
                geoCoder.destroy();
            }
        });
        geoCoder.reverseGeoCode(op);
    }

    /**
     * MAIN delivery runs setText on the UI thread, whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusAddress(EventBusAddress eventBusAddress) {
        text_repair_address.setText(eventBusAddress.getMyAddress());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The client was already stopped in onStop; here the listener is detached and the map view
        // released.
        mLocationClient.unRegisterLocationListener(mLocationListener);
        repair_map.onDestroy();
    }

    /**
     * 返回带着经纬度
     */
    private void goBackForLatLng() {
        if (myRepairLatLng == null) {// 还没有选点: 不带结果返回
            finish();
            return;
        }
        Bundle bundle = new Bundle();
        // "add" carries whatever the label shows at this moment, which is still the previous
        // address if the reverse geocode for the latest move has not returned yet.
        bundle.putString("add", text_repair_address.getText().toString());
        // "lat" holds both coordinates, latitude first and then longitude, in bd09ll.
        bundle.putDoubleArray("lat", new double[]{myRepairLatLng.latitude, myRepairLatLng.longitude});
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // Result code 0 equals Activity.RESULT_CANCELED, so a caller tells a returned point apart
        // from a plain finish by the presence of the extras, not by the code.
        setResult(0, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back go straight to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back follows the same rule as the title back button: a result in pick mode, a plain
        // finish in query mode.
        if (!Currency.QUERRY_REPAIR) {// 不是查询
            goBackForLatLng();
        } else {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Caches the popup's TextViews so findViewById runs only once; the holder is kept both as the
     * popup view's tag and in the holder field.
     */
    static class WindowHolder {
        TextView window_text_address, window_text_name, window_text_tell, window_text_ngv, window_text_repairname;
    }

    /**
     * 创建弹出窗口
     */
    public void ceateWindow(final Data repair) {
        // 维修点
        if (repair_window_address.getTag() == null) {
            // Runs on first use only: the tag stays null until the holder is stored, and after
            // that the cached views are reused.
            holder = new WindowHolder();
            holder.window_text_repairname = (TextView) repair_window_address.findViewById(R.id.window_text_repairname);
            holder.window_text_address = (TextView) repair_window_address
                    .findViewById(R.id.window_text_address);
            holder.window_text_name = (TextView) repair_window_address.findViewById(R.id.window_text_name);
            holder.window_text_tell = (TextView) repair_window_address.findViewById(R.id.window_text_tell);
            holder.window_text_ngv = (TextView) repair_window_address.findViewById(R.id.window_text_ngv);
            repair_window_address.setTag(holder);
        }
        holder.window_text_repairname.setText(repair.getRepairName());
        holder.window_text_address.setText(repair.getAddress());
        holder.window_text_name.setText(repair.getTelephone());
        holder = (WindowHolder) repair_window_address.getTag();
        // The listeners are replaced on every tap, each closing over the Data just passed in, so
        // call and navigate act on the marker tapped last.
        holder.window_text_tell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNumber(repair.getTelephone());
            }
        });
        holder.window_text_ngv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNavigationDialg(repair);
            }
        });
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on the map's blank area closes the popup.
        repair_map.removeView(repair_window_address);
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    /**
     * 打电话
     */
    public void callNumber(String tellNumber) {
        // ACTION_CALL dials at once without showing the dialer, which is why the CALL_PHONE
        // permission is checked below.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tellNumber));
        //检查自己是否已经获得了该权限
        int hasCallPermission = ActivityCompat.checkSelfPermission(RepairAddressActivity.this, Manifest.permission.CALL_PHONE);
        if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {//没有权限,申请权限。
            // When the permission is missing, this tap only asks for it, with request code 0; the
            // number is dialled on a later tap once it is granted.
            ActivityCompat.requestPermissions(RepairAddressActivity.this, new String[]{
                    Manifest.permission.CALL_PHONE
            }, 0);
        } else {
            startActivity(intent);//有权限，直接拨打电话。
        }
    }

    /**
     * 导航Dialog
     */
    public void showNavigationDialg(final Data data) {
        // The dialog is built once and shown again on later taps; its buttons act on the point
        // it was last opened for.
        navigationData = data;
        if (navigationDialog == null) {
            View viewlayout = LayoutInflater.from(this).inflate(R.layout.diaolg_navrepair_layout, null);
            navigationDialog = new AlertDialog.Builder(this).create();
            TextView textView_baidu = (TextView) viewlayout.findViewById(R.id.textView_baidu);
            TextView textView_gaode = (TextView) viewlayout.findViewById(R.id.textView_gaode);
            textView_baidu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationByBd(navigationData);
                }
            });
            textView_gaode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationByGd(navigationData);
                }
            });
            navigationDialog.setView(viewlayout);
            navigationDialog.show();
        } else {
            navigationDialog.show();
        }
    }

    /**
     * 百度导航
     */
    public void navigationByBd(final Data data) {
        // Navigation starts only if isInstallByread reports the Baidu Map package; otherwise a
        // toast is shown and the dialog stays open.
        if (isInstallByread("com.baidu.BaiduMap")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = null;
                    try {
                        // The destination is the point's bd09 coordinates, passed unchanged, with
                        // the origin set to the user's own position and driving mode.
                        // Intent.getIntent parses the intent URI and throws URISyntaxException on
                        // a malformed one, which is only printed.
                        intent = Intent.getIntent("intent://map/direction?" +
                                "destination=latlng:" + data.getBdLat() + "," + data.getBdLon() + "|name:&" +
                                "origin=我的位置&" +
                                "mode=driving&" +
                                "src=yourCompanyName|yourAppName" +
                                "#Intent;" +
                                "scheme=bdapp;" +
                                "package=com.baidu.BaiduMap;" +
                                "end");
                        startActivity(intent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // Dismissed right away on the main thread, while the thread started above builds and
            // launches the intent.
            navigationDialog.dismiss();
        } else {
            ToastUtil.showToast(BMapManager.getContext(), getResources().getString(R.string.fin_wazbd));
        }
    }

    /**
     * 高德导航
     */
    public void navigationByGd(final Data data) {
        // Follows the same pattern for Amap: the install check, a thread that builds and launches
        // the intent, and a toast when the package is absent.
        if (isInstallByread("com.autonavi.minimap")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Amap works in GCJ-02 coordinates, so the bd09 point is converted with
                    // bd09_To_Gcj02 first, and the converted values are read through getWgLat and
                    // getWgLon.
                    GpsDataBean gpsend = LatLngTransformation.bd09_To_Gcj02(data.getBdLat(), data.getBdLon());
                    Intent intent = null;
                    try {
                        // The destination name is the point's address; the remaining query values
                        // are passed as they stand.
                        intent = Intent.getIntent("androidamap://route?" +
                                "sourceApplication=softname" + "&" +
                                "sname=我的位置" + "&" +
                                "dlat=" + gpsend.getWgLat() + "&" +
                                "dlon=" + gpsend.getWgLon() + "&" +
                                "dname=" + data.getAddress() + "&" +
                                "dev=0&" +
                                "m=0&" +
                                "t=1");
                        startActivity(intent);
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
}
