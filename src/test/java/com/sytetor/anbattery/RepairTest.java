/*
 * Covers repair points on the map, adding a repair point at a picked place, the about screen's
 * version check, and three simple screens, driving real activities under Robolectric against the
 * test backend. reset and restoreVersion put back the static Currency fields the app reads: login
 * data, vehicle list, update state, update request flag, and the installed version code 24. The
 * local login helper waits until the home screen's version check has set UPLOAD_ATATE, because
 * that check also shows an update dialog that tests later compare against. Toast texts are read
 * through toastAfter, which waits for the shown-toast count to grow.
 */
package com.sytetor.anbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.sytetor.anbattery.entity.Data;
import com.sytetor.anbattery.order.NewHttpUtils;
import com.sytetor.anbattery.order.ResponseCallback;
import com.sytetor.anbattery.util.Currency;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Repair points (nearby, pick a place and submit), about with the version check, and the
 * insurance, notices and palette screens.
 */
public class RepairTest extends AppTestBase {

    @Before
    public void reset() {
        Currency.myLoginDataBean = null;
        Currency.myLocationListBean = null;
        // Starting value of the update state; login waits for the check to replace it.
        Currency.UPLOAD_ATATE = "已是最新版本";
        Currency.REQUEST_UPDATE = false;
    }

    @After
    public void restoreVersion() {
        // One test raises versionCode to 25, and this puts back 24, the value the update check
        // compares with the server's 25.
        Currency.versionCode = 24;
    }

    @Test
    public void nearbyRepairPointsShowWithCallAndNavigation() {
        FunctionActivity home = login();
        waitFor(() -> Currency.myLocationListBean != null);       // 车辆列表已加载
        click(home, "维修点");
        Activity repair = follow(home);
        assertEquals("附近维修点", text(repair, R.id.aabattery_title));
        MapView mapView = repair.findViewById(R.id.repair_map);
        BaiduMap map = mapView.getMap();
        // Markers appear only after location and the repair query return, so the test waits for at
        // least three.
        waitFor(() -> map.getOverlays().size() >= 3);
        // 定位 (30.5928, 114.3055): 100 km 内由近到远, 北京的点不在其中
        List<String> names = new ArrayList<>();
        // point reads the Data that each marker carries, so names follow overlay order.
        for (Overlay o : map.getOverlays()) {
            names.add(point(o).getRepairName());
        }
        List<String> nearest = Arrays.asList("汉口新华路维修点", "中南路电池服务站", "光谷电动车维修中心");
        // The first three names must be in nearest-first order, and the set of all names must
        // equal them, so no farther point is drawn.
        assertEquals(nearest, names.subList(0, 3));
        assertEquals(new HashSet<>(nearest), new HashSet<>(names));

        // Clicking the second marker opens the info window inside the MapView, so its fields are
        // read from mapView rather than the activity.
        map.getOnMarkerClickListener().onMarkerClick((Marker) map.getOverlays().get(1));
        assertEquals("中南路电池服务站", text(mapView, R.id.window_text_repairname));
        assertEquals("武汉市武昌区中南路21号", text(mapView, R.id.window_text_address));
        assertEquals("02787001002", text(mapView, R.id.window_text_name));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission is already granted, so the tap yields ACTION_CALL with this point's
        // telephone.
        mapView.findViewById(R.id.window_text_tell).performClick();
        Intent call = next(repair);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02787001002", call.getDataString());
        mapView.findViewById(R.id.window_text_ngv).performClick();
        Dialog nav = ShadowDialog.getLatestDialog();
        assertTrue(nav.isShowing());
        nav.findViewById(R.id.textView_baidu).performClick();      // 本机没有百度地图
        assertEquals("未安装百度地图", ShadowToast.getTextOfLatestToast());
        PackageInfo baidu = new PackageInfo();                        // 装上后去另一个维修点
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(repair.getPackageManager()).installPackage(baidu);
        // Selecting the first marker, the nearest point, makes the navigation target its
        // coordinates.
        map.getOnMarkerClickListener().onMarkerClick((Marker) map.getOverlays().get(0));
        mapView.findViewById(R.id.window_text_ngv).performClick();
        nav.findViewById(R.id.textView_baidu).performClick();
        Intent[] route = {null};
        // The route intent may come after a delay, so the test polls next until one appears and
        // keeps it in the array.
        waitFor(() -> (route[0] = next(repair)) != null);
        // The data string must carry the destination 30.595,114.278 followed by the separator.
        assertTrue(route[0].getDataString(), route[0].getDataString().contains("latlng:30.595,114.278|"));
        map.getOnMapClickListener().onMapClick(new LatLng(30.6, 114.3));
        assertNull(mapView.findViewById(R.id.window_text_repairname));   // 点地图关闭弹窗
        repair.findViewById(R.id.aabattery_finish).performClick();
        assertTrue(repair.isFinishing());
    }

    @Test
    public void repairPointSubmitNeedsPickedPlaceNameAndTelephone() {
        FunctionActivity home = login();
        click(home, "门店信息");
        Activity about = follow(home);
        assertEquals("门店信息", text(about, R.id.aabattery_title));
        // The same about_xxyw message answers every missing item, so each check below removes just
        // one item.
        String missing = about.getString(R.string.about_xxyw);
        setText(about, R.id.repair_edit_name, "测试维修店");
        setText(about, R.id.repair_edit_tell, "02788889999");
        assertEquals(missing, toastAfter(() -> click(about, "提交")));        // 未选位置

        about.findViewById(R.id.repair_text_addr).performClick();
        // The address screen is started for a result. The test builds it from the captured intent
        // and later hands its result back by hand.
        ShadowActivity.IntentForResult request = shadowOf(about).getNextStartedActivityForResult();
        Activity pick = Robolectric.buildActivity(RepairAddressActivity.class, request.intent).setup().get();
        assertEquals("修理点位置", text(pick, R.id.aabattery_title));
        waitFor(() -> text(pick, R.id.text_repair_address).length() > 0);   // 定位后反查地址
        // 拖动地图: 选点跟随地图中心
        BaiduMap pickMap = ((MapView) pick.findViewById(R.id.repair_map)).getMap();
        pickMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(30.55, 114.35)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));     // 之后的定位只移动定位点
        // Three seconds of location updates still leave one overlay: later fixes move the location
        // point and add no marker.
        assertEquals(1, pickMap.getOverlays().size());
        String place = text(pick, R.id.text_repair_address);
        // The address text contains the picked coordinates with six decimals, here 30.550000,
        // 114.350000.
        assertTrue(place, place.contains("30.550000, 114.350000"));
        pick.findViewById(R.id.text_repair_set).performClick();
        assertTrue(pick.isFinishing());
        // Delivers the picker's result code and intent to the about screen, as the system would on
        // return.
        shadowOf(about).receiveResult(request.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals(place, text(about, R.id.repair_text_addr));

        setText(about, R.id.repair_edit_tell, "");
        assertEquals(missing, toastAfter(() -> click(about, "提交")));        // 缺电话
        setText(about, R.id.repair_edit_tell, "02788889999");
        setText(about, R.id.repair_edit_name, "");
        assertEquals(missing, toastAfter(() -> click(about, "提交")));        // 缺名称
        setText(about, R.id.repair_edit_name, "测试维修店");
        // With place, name and telephone all set, the submit succeeds.
        assertEquals("提交成功", toastAfter(() -> click(about, "提交")));
        // 后台只存下这一个新点, 在该处查询时排在最前
        List<Data> near = repairsNear(30.55, 114.35);
        // The three points of the nearby test plus the new one make four.
        assertEquals(4, near.size());
        assertEquals("测试维修店", near.get(0).getRepairName());
        assertEquals(place, near.get(0).getAddress());
        assertEquals("02788889999", near.get(0).getTelephone());
        // The stored coordinates equal the map center picked by the drag.
        assertEquals(30.55, near.get(0).getBdLat(), 1e-9);
        assertEquals(114.35, near.get(0).getBdLon(), 1e-9);
    }

    @Test
    public void pickBeforeTheFirstFixKeepsOnePickMarkerAndOnlyBackReturns() {
        Currency.QUERRY_REPAIR = false;
        // Only created, not started, so no location fix has arrived when the button is pressed.
        Activity early = Robolectric.buildActivity(RepairAddressActivity.class).create().get();
        early.findViewById(R.id.text_repair_set).performClick();             // 定位之前就确定: 不带结果返回
        assertTrue(early.isFinishing());
        assertNull(shadowOf(early).getResultIntent());

        // Created without starting, so the drag below happens before any location fix.
        ActivityController<RepairAddressActivity> controller = Robolectric.buildActivity(RepairAddressActivity.class).create();
        Activity pick = controller.get();
        BaiduMap map = ((MapView) pick.findViewById(R.id.repair_map)).getMap();
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(30.55, 114.35)));   // 定位之前拖动地图
        // Before any fix, the dragged map center already becomes the picked address.
        waitFor(() -> text(pick, R.id.text_repair_address).contains("30.550000, 114.350000"));
        controller.start().resume().visible();
        // Starting the screen brings the first fix at 30.5928, 114.3055, and the pick moves there.
        waitFor(() -> text(pick, R.id.text_repair_address).contains("30.592800, 114.305500"));
        // Clicking each marker must not add markers; one remains afterwards.
        for (Overlay o : map.getOverlays()) {
            map.getOnMarkerClickListener().onMarkerClick((Marker) o);
        }
        assertEquals(1, map.getOverlays().size());                           // 第一次定位移动这个选点
        // A volume key must not close the screen; only back returns a result.
        pick.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(pick.isFinishing());
        back(pick);
        assertTrue(pick.isFinishing());
        // The result carries the latitude as a double array under lat, and its first entry is the
        // first fix.
        assertEquals(30.5928, shadowOf(pick).getResultIntent().getDoubleArrayExtra("lat")[0], 1e-9);
    }

    @Test
    public void aboutOffersTheUpdateOnlyForAHigherVersion() {
        FunctionActivity home = login();                            // 主页启动时已提供更新: 25 > 24
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.dismiss();
        home.findViewById(R.id.text_aboutcar).performClick();
        Activity about = follow(home);
        assertEquals("关于“安力电”", text(about, R.id.aabattery_title));
        // On this about screen the repair block is hidden.
        assertEquals(View.GONE, about.findViewById(R.id.lin_about_repair).getVisibility());
        assertEquals("1.7.6", text(about, R.id.text_varsionumber));
        assertEquals("更新", text(about, R.id.text_varsion_update));

        click(about, "检查更新");
        // Waiting for a dialog object other than first avoids matching the startup dialog that was
        // already dismissed.
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertTrue(((TextView) offer.findViewById(R.id.iflytek_update_content)).getText().toString().contains("轨迹回放支持分页加载"));
        // Cancel closes the update offer.
        offer.findViewById(R.id.ifltek_cancel).performClick();
        assertFalse(offer.isShowing());
        // 已装版本与服务器相同: 只提示已是最新
        Currency.versionCode = 25;
        assertEquals("已是最新版本", toastAfter(() -> click(about, "检查更新")));
        // With the installed version equal to the server's, no new dialog appears: the latest one
        // is still offer.
        assertSame(offer, ShadowDialog.getLatestDialog());
        assertEquals("已是最新版本", Currency.UPLOAD_ATATE);
    }

    @Test
    public void insuranceNoticesAndPaletteScreensOpen() {
        FunctionActivity home = login();
        click(home, "保险订单");
        Activity insure = follow(home);
        assertEquals("保险订单", text(insure, R.id.aabattery_title));
        assertNotNull(insure.findViewById(R.id.recycle_insure));
        insure.findViewById(R.id.aabattery_finish).performClick();
        assertTrue(insure.isFinishing());
        click(home, "注意事项");
        Activity notice = follow(home);
        assertEquals("注意事项", text(notice, R.id.aabattery_title));
        notice.findViewById(R.id.aabattery_finish).performClick();
        assertTrue(notice.isFinishing());
        click(home, "调色板");
        // The palette screen puts exactly one view into its content frame.
        assertEquals(1, ((ViewGroup) follow(home).findViewById(android.R.id.content)).getChildCount());
    }

    /**
     * Queries page 1 of repair points around a coordinate directly through NewHttpUtils, without
     * any screen. Success and failure both end the wait, and the result is read as a list of Data.
     */
    private List<Data> repairsNear(double lat, double lon) {
        List<Object> got = new ArrayList<>();
        NewHttpUtils.findAllRepair(1, lat, lon, null, new ResponseCallback() {
            @Override
            public void TaskCallBack(Object object) {
                got.add(object);
            }

            @Override
            public void FailCallBack(Object error) {
                got.add(error);
            }
        });
        waitFor(() -> !got.isEmpty());
        @SuppressWarnings("unchecked")
        List<Data> list = (List<Data>) got.get(0);
        return list;
    }

    private static Data point(Overlay marker) {
        // Each marker's extra-info bundle holds its repair Data as a Serializable under the key
        // repair.
        return (Data) ((Marker) marker).getExtraInfo().getSerializable("repair");
    }

    /** Logs in as agent (id 3) through the login screen. */
    private static FunctionActivity login() {
        FunctionActivity home = login("agent", "123456");
        waitFor(() -> "更新".equals(Currency.UPLOAD_ATATE));          // 主页的版本检查已回来
        return home;
    }

    /** Runs the action and returns the text of the toast it leads to. */
    private static String toastAfter(Runnable action) {
        // Counting toasts before the action lets the wait see a new toast even when its text
        // repeats the previous one.
        int before = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }
}
