/*
 * Runs FindLocationActivity against the test backend in the two modes chosen by
 * Currency.FIND_MY_POS. Mode 0 follows the current vehicle and covers its marker, info window,
 * buzzer switch, map controls, panorama, picture and navigation chooser. Mode 1 shows the
 * account's locatable vehicles with a detail panel. login skips the login screens: it calls
 * NewHttpUtils through the base class's call helper and fills the Currency statics that the map
 * reads its vehicles and current vehicle from. Each test opens the activity through the stored
 * controller, which close tears down; device reads back the stored settings to confirm buzzer
 * commands.
 */
package com.sytetor.anbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.sytetor.anbattery.entity.LocationListBean;
import com.sytetor.anbattery.entity.LoginDataBean;
import com.sytetor.anbattery.order.NewHttpUtils;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.view.VehicleListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The map (FindLocationActivity) in find mode and in my-position mode. */
public class MapTest extends AppTestBase {

    /**
     * This stays null when a test never opens the map, which is why close checks it.
     */
    private ActivityController<FindLocationActivity> controller;
    private FindLocationActivity map;

    @Before
    public void reset() {
        SDKInitializer.initialize(RuntimeEnvironment.getApplication());   // 启动页所做
        Currency.COME_FROM_VEH = false;
        Currency.myLocationList.clear();
        Currency.myLocationListBean = null;
    }

    @After
    public void close() {
        if (controller != null) {
            // The activity is taken through pause, stop and destroy, so its map and location work
            // end before the next test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void findModeShowsVehicleAddressAndSwitchesBuzzer() {
        login("user");
        open(0);
        assertEquals("车辆追踪", text(map, R.id.aabattery_title));
        BaiduMap baiduMap = baiduMap();
        List<Marker> markers = markers(baiduMap);
        // Account user has one vehicle, so a single marker appears at its latitude of 30.5632 and
        // the map is centred on it.
        assertEquals(1, markers.size());
        LatLng car = markers.get(0).getPosition();
        assertEquals(30.5632, car.latitude, 1e-9);
        assertEquals(car.longitude, baiduMap.getMapStatus().target.longitude, 1e-9);

        // The map's marker listener is called directly, standing in for a tap on the marker.
        baiduMap.getOnMarkerClickListener().onMarkerClick(markers.get(0));
        waitFor(() -> baiduMap.getInfoWindow() != null);
        // The info window view is a private field, so reflection is used to read its text.
        View window = ReflectionHelpers.getField(map, "linearLayout_window");
        assertEquals("鄂A12345", text(window, R.id.item_window_trackname));
        assertEquals("北纬30.56, 东经114.36/坐标(30.563200, 114.356200)附近", text(window, R.id.item_window_trackaddr));
        // The resolved address is also written back into the current vehicle bean.
        assertEquals("北纬30.56, 东经114.36/坐标(30.563200, 114.356200)附近", Currency.myLocationListBean.getAddress());

        // Each click toggles the buzzer, so the device settings must read ON after the first click
        // and OFF after the second.
        map.findViewById(R.id.find_djzz_switch).performClick();
        waitFor(() -> device("T1001").contains("\"buzzer\":\"ON\""));
        map.findViewById(R.id.find_djzz_switch).performClick();
        waitFor(() -> device("T1001").contains("\"buzzer\":\"OFF\""));
    }

    @Test
    public void mapControlsPanoramaNavigationAndRefresh() {
        login("user");
        open(0);
        BaiduMap baiduMap = baiduMap();
        LatLng car = markers(baiduMap).get(0).getPosition();
        map.findViewById(R.id.find_maptype_image).performClick();
        map.findViewById(R.id.find_maptrffic_image).performClick();
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, baiduMap.getMapType());
        assertTrue(baiduMap.isTrafficEnabled());
        // Each button toggles, so a second click of each brings back the normal map with traffic
        // off.
        map.findViewById(R.id.find_maptype_image).performClick();
        map.findViewById(R.id.find_maptrffic_image).performClick();
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, baiduMap.getMapType());
        assertFalse(baiduMap.isTrafficEnabled());

        click(map, "放大");
        // Zoom reads 16 after one step in and 14 after two steps out, so each step changes the
        // zoom by one level.
        assertEquals(16f, baiduMap.getMapStatus().zoom, 0);
        click(map, "缩小");
        click(map, "缩小");
        assertEquals(14f, baiduMap.getMapStatus().zoom, 0);
        // Centring on my position needs a first fix, so the test waits for location data before
        // clicking.
        waitFor(() -> baiduMap.getLocationData() != null);      // 首次定位
        click(map, "我的位置");
        assertEquals(30.5928, baiduMap.getMapStatus().target.latitude, 1e-9);
        click(map, "车辆位置");
        assertEquals(car.longitude, baiduMap.getMapStatus().target.longitude, 1e-9);

        // 刷新: 清空后按车辆 id 重新取回
        Currency.myLocationListBean.setAddress("旧地址");
        // Refresh clears the overlays at once and fetches the vehicle again by id. The new bean's
        // empty address shows the old bean was replaced.
        map.findViewById(R.id.aabattery_right_title).performClick();
        assertTrue(baiduMap.getOverlays().isEmpty());
        waitFor(() -> markers(baiduMap).size() == 1);
        assertEquals("", Currency.myLocationListBean.getAddress());

        map.findViewById(R.id.find_pano_image).performClick();
        Activity pano = follow(map);
        assertEquals("街景", text(pano, R.id.aabattery_title));
        assertEquals("鄂A12345", text(pano, R.id.panorama_name));
        assertTrue(text(pano, R.id.panorama_latlng).contains("30.563200"));

        map.findViewById(R.id.image_trace_pt).performClick();                // 车辆图片
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ImageView picture = ShadowDialog.getLatestDialog().findViewById(R.id.image_picture);
        waitFor(() -> picture.getDrawable() != null);
        Drawable shown = picture.getDrawable();                             // 图片本身 160x120 的比例
        // Only the ratio is checked: 160 by 120 gives 1.333, within the 0.01 tolerance.
        assertEquals(4f / 3, (float) shown.getIntrinsicWidth() / shown.getIntrinsicHeight(), 0.01);
        ShadowDialog.getLatestDialog().dismiss();
        map.findViewById(R.id.find_position_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        find(dialog.getWindow().getDecorView(), "百度地图").performClick();
        // When neither map app is installed, each choice only shows a toast.
        assertEquals("未安装百度地图", ShadowToast.getTextOfLatestToast());
        find(dialog.getWindow().getDecorView(), "高德地图").performClick();
        assertEquals("未安装高德地图", ShadowToast.getTextOfLatestToast());
        PackageInfo baidu = new PackageInfo();                              // 装有百度地图时去导航
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(map.getPackageManager()).installPackage(baidu);
        find(dialog.getWindow().getDecorView(), "百度地图").performClick();
        // The navigation intent is started asynchronously, so the test waits until one is queued.
        waitFor(() -> shadowOf(map).peekNextStartedActivity() != null);
        assertEquals("com.baidu.BaiduMap", shadowOf(map).getNextStartedActivity().getPackage());

        // COME_FROM_VEH is false here, so back simply finishes the map.
        back(map);
        assertTrue(map.isFinishing());
    }

    @Test
    public void myPositionModeShowsLocatableVehiclesAndPanel() {
        login("demo");                                   // 6 辆: 未激活/状态4/过期/无定位的不上图
        open(1);
        assertEquals("我的位置", text(map, R.id.aabattery_title));
        assertEquals(View.GONE, map.findViewById(R.id.relative_find_car).getVisibility());
        BaiduMap baiduMap = baiduMap();
        // Only two of the demo account's six vehicles can be placed on the map.
        assertEquals(2, markers(baiduMap).size());
        controller.pause().resume();                     // 回到本页: 不重复上图
        assertEquals(2, markers(baiduMap).size());
        waitFor(() -> text(map, R.id.find_adrs_text).startsWith("北纬30.56, 东经114.36/"));
        assertEquals("鄂A12345", text(map, R.id.find_name_text));
        assertEquals("0km/h", text(map, R.id.find_spd_text));        // 上报间隔 9 分钟: 静止
        assertEquals("车电压: 53.8V", text(map, R.id.find_name_v));

        // The second marker is the offline vehicle with the offline icon. Tapping it updates the
        // panel but opens no info window in this mode.
        Marker offline = markers(baiduMap).get(1);
        assertEquals(R.drawable.off_line_car1, offline.getIcon().getResourceId());
        baiduMap.getOnMarkerClickListener().onMarkerClick(offline);
        waitFor(() -> text(map, R.id.find_name_text).equals("鄂A23456"));
        assertTrue(text(map, R.id.find_adrs_text).startsWith("北纬30.53, 东经114.37/"));
        assertNull(baiduMap.getInfoWindow());
        controller.pause().resume();                     // 回到本页: 仍是所点车辆的地址
        // The short pause lets any address update run, so the check below would catch it switching
        // back.
        pause(100);
        assertTrue(text(map, R.id.find_adrs_text).startsWith("北纬30.53, 东经114.37/"));

        map.findViewById(R.id.aabattery_right_title).performClick();   // 按登录账号刷新
        waitFor(() -> markers(baiduMap).size() == 2);
        // The refresh fills the list with all six vehicles, not only the ones shown on the map.
        assertEquals(6, Currency.myLocationList.size());

        click(map, "轨迹回放");
        // Track playback also sets INFO_TRACK_LIST to 1.
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(TrackInfoListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, Currency.INFO_TRACK_LIST);
    }

    @Test
    public void otherStateVehicleAndRefreshAfterItIsRemoved() {
        login("user3");                                  // 首辆 T1004: 状态4, 有位置
        open(0);
        BaiduMap baiduMap = baiduMap();
        assertEquals(R.drawable.off_line_car1, markers(baiduMap).get(0).getIcon().getResourceId());

        // The backend's private store is reached by reflection, and the vehicle at index 3 is
        // removed while holding the store's monitor.
        Object store = ReflectionHelpers.getField(server, "store");
        JsonArray vehicles = ReflectionHelpers.getField(store, "vehicles");
        synchronized (store) {
            vehicles.remove(3);                          // 后台删除了 T1004
        }
        map.findViewById(R.id.aabattery_right_title).performClick();
        // Nothing appears for the test to wait on, so a fixed pause gives the empty reply time to
        // arrive.
        pause(1500);                                     // 应答为空表
        assertTrue(markers(baiduMap).isEmpty());
        // After the empty refresh, the current bean still refers to T1004.
        assertEquals("T1004", Currency.myLocationListBean.getTerminalID());
    }

    @Test
    public void myPositionModeOpensWithoutVehicles() {
        // No login is done, so the list is empty; the activity must still open and set its title.
        open(1);                                         // 名下无车的账号: 无当前车辆
        assertEquals("我的位置", text(map, R.id.aabattery_title));
    }

    @Test
    public void buzzerOnBlocksBackToVehicleListUntilSwitchedOff() {
        login("user");
        Currency.COME_FROM_VEH = true;                    // 从车辆列表进入
        open(0);
        // While the buzzer is on, back is refused with a toast and no screen is started. Once it
        // is off, back opens VehicleListFragment and clears COME_FROM_VEH.
        map.findViewById(R.id.find_djzz_switch).performClick();
        waitFor(() -> device("T1001").contains("\"buzzer\":\"ON\""));
        back(map);
        assertEquals("正在寻车，请先关闭寻车", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(map).getNextStartedActivity());

        map.findViewById(R.id.find_djzz_switch).performClick();
        waitFor(() -> device("T1001").contains("\"buzzer\":\"OFF\""));
        back(map);
        assertEquals(VehicleListFragment.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Currency.COME_FROM_VEH);
    }

    // ---------------------------------------------------------------------------------------------

    /** Logs in and loads the vehicle list as the home screen does (first vehicle current). */
    @SuppressWarnings("unchecked")
    private void login(String name) {
        // Every account in these tests logs in with the password 123456, and the bean the call
        // yields is stored as the login.
        Object login = call(c -> NewHttpUtils.userLogin(json("username", name, "password", "123456"), null, c));
        Currency.myLoginDataBean = (LoginDataBean) login;
        // CURRENTID is the id that querrLoocation takes to list the account's vehicles.
        Currency.CURRENTID = Currency.myLoginDataBean.getData().getId();
        List<LocationListBean> list = (List<LocationListBean>) call(c -> NewHttpUtils.querrLoocation(
                json("id", Currency.CURRENTID), null, c));
        Currency.myLocationList.addAll(list);
        // The first vehicle becomes current. An empty list would make get(0) throw here.
        Currency.myLocationListBean = list.get(0);
    }

    /** The device stand-in's settings, as the management screen reads them. */
    private String device(String terminal) {
        // The reply is the raw settings string, which the tests search for the buzzer value.
        return (String) call(c -> NewHttpUtils.findCommand(json("terminalID", terminal, "deviceProtocol", 1), null, c));
    }

    private void open(int mode) {
        // The mode is set before the activity is built, so it is already in place while setup runs
        // the create callbacks.
        Currency.FIND_MY_POS = mode;
        controller = Robolectric.buildActivity(FindLocationActivity.class).setup();
        map = controller.get();
    }

    private BaiduMap baiduMap() {
        return ((MapView) map.findViewById(R.id.mapView)).getMap();
    }

    private static List<Marker> markers(BaiduMap baiduMap) {
        List<Marker> list = new ArrayList<>();
        // Only markers are counted; any other overlay type is skipped.
        for (Overlay o : baiduMap.getOverlays()) {
            if (o instanceof Marker) {
                list.add((Marker) o);
            }
        }
        return list;
    }

    private static String json(Object... kv) {
        Map<Object, Object> m = new java.util.LinkedHashMap<>();
        // Arguments alternate key and value; an odd count throws at kv[i + 1]. LinkedHashMap keeps
        // the keys in the order given, and Gson writes numbers such as 1 without quotes.
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return new Gson().toJson(m);
    }
}
