/*
 * Drives TrackInfoListActivity for vehicle T1001: the information page and the track replay, whose
 * TrackReplayFragment is read from the activity's container once it has a view. login calls the
 * backend directly and puts the user's first vehicle in Currency.myLocationListBean, then open
 * sets INFO_TRACK_LIST (0 information, 1 track page) and builds the activity, so tests call them
 * in that order. query presses the query button and confirms the location-type dialog, pick fills
 * TrackDateSelectView and feeds its result back, and drag moves a SeekBar the way a user's drag
 * does. close destroys whatever activity a test opened.
 */
package com.sytetor.anbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sytetor.anbattery.entity.LocationListBean;
import com.sytetor.anbattery.entity.LoginDataBean;
import com.sytetor.anbattery.order.NewHttpUtils;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.view.TrackDateSelectView;
import com.sytetor.anbattery.view.TrackReplayFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;

/** Vehicle information and track replay (TrackInfoListActivity). */
public class TrackTest extends AppTestBase {

    /**
     * Set by open and used by every screen helper; close destroys it after each test.
     */
    private ActivityController<TrackInfoListActivity> controller;
    private TrackInfoListActivity screen;
    /**
     * Filled by awaitReplay. view and map search inside it, so they work only after awaitReplay.
     */
    private TrackReplayFragment replay;

    @Before
    public void reset() {
        // Static state the screens read, put back to defaults with Bds as the track type, so one
        // test's type or collected track content doesn't carry into the next.
        Currency.COME_FROM_VEH = false;
        Currency.FRAG_TYPE = 0;
        Currency.TRACK_TYPE = "Bds";
        Currency.myTrackContent.clear();
    }

    @After
    public void close() {
        // Null when a test failed before open.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void informationShowsVehicleAndOffersReplay() {
        login();
        open(0);
        assertEquals("车辆信息", text(screen, R.id.aabattery_title));
        assertEquals("车辆名称：鄂A12345", text(screen, R.id.info_text_name));
        assertEquals("终端号：T1001", text(screen, R.id.info_text_imei));
        assertEquals("状态：在线", text(screen, R.id.info_text_state));
        assertEquals("定位类型：北斗定位", text(screen, R.id.info_text_loctype));
        // The track button opens the location-type dialog, and cancel closes it.
        screen.findViewById(R.id.info_button_track).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_loca_cancel).performClick();
        assertFalse(dialog.isShowing());
        back(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void replayPlaysSeeksPausesReplaysAndRunsAgain() {
        replayThreeDays("LBS");                               // 最近三天 24 个 LBS 点
        assertEquals("轨迹回放", text(screen, R.id.aabattery_title));
        SeekBar progress = view(R.id.track_progress_seekbar);
        // 24 points give a maximum of 23, the last index.
        assertEquals(23, progress.getMax());
        BaiduMap map = map();
        // Before play, the star and circle markers sit at the same latitude.
        assertEquals(marker(map, R.drawable.icon_star).getPosition().latitude,
                marker(map, R.drawable.icon_lshf_circle).getPosition().latitude, 0);
        // After a seek to 14, play runs to the end: the end icon appears and the progress reaches
        // 23.
        drag(progress, 14);
        view(R.id.track_play_image).performClick();
        waitFor(() -> marker(map, R.drawable.icon_send) != null);           // 播完: 终点
        assertEquals(23, progress.getProgress());
        assertTrue(text(screen, R.id.track_move_speed).endsWith("km/h"));

        // Replay must hand back the main thread within a second, so the restart doesn't block the
        // screen.
        long tapped = System.currentTimeMillis();
        view(R.id.track_text_replay).performClick();                       // 重播: 从头再放, 界面不卡
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - tapped < 1000);
        // Replay starts over, so progress falls back below 5.
        waitFor(() -> progress.getProgress() < 5);
        View play = view(R.id.track_play_image);
        play.performClick();                                                 // 暂停
        pause(600);
        int at = progress.getProgress();
        pause(600);
        assertEquals(at, progress.getProgress());
        this.<SeekBar>view(R.id.track_speed_seekbar).setProgress(4);       // 每步 500 ms
        play.performClick();
        play.performClick();                                                 // 一步之内暂停又播放: 只走一条线
        play.performClick();
        pause(1300);
        // Three clicks leave it playing. In 1.3 s at 500 ms per step that is about 3 steps, and 4
        // allows slack; a second player thread would move it further.
        assertTrue(progress.getProgress() <= at + 4);

        back(screen);
        shadowOf(Looper.getMainLooper()).idle();                             // 回到时间页, 再查一次
        int left = progress.getProgress();                                   // 离开后不再播放
        pause(700);
        assertEquals(left, progress.getProgress());
        // On the date page again, the last three days are chosen and queried a second time.
        screen.findViewById(R.id.track_relative_three).performClick();
        query(null);
        awaitReplay();
        assertNotNull(marker(map(), R.drawable.icon_lshf_circle));
        // The new replay again has 24 points.
        assertEquals(23, this.<SeekBar>view(R.id.track_progress_seekbar).getMax());
    }

    @Test
    public void customRangeRefusesOverFiveDaysAndReportsEmpty() {
        login();
        open(1);
        // The custom range shows the date layout.
        screen.findViewById(R.id.track_relative_auto).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.track_layout_date).getVisibility());
        Calendar end = Calendar.getInstance();
        // End now and start 6 days back: 6 is over the 5-day limit.
        pick(R.id.track_text_end, end, 0);
        pick(R.id.track_text_start, end, -6);
        query(null);
        waitFor(() -> "最多查询5天的轨迹".equals(ShadowToast.getTextOfLatestToast()));

        pick(R.id.track_text_end, end, -5);                   // 6 天前到 5 天前: 没有点
        query(null);
        waitFor(() -> "该时间段没有轨迹".equals(ShadowToast.getTextOfLatestToast()));
        // No points means no replay fragment is shown.
        assertNull(replay());

        pick(R.id.track_text_end, end, 0);
        pick(R.id.track_text_start, end, -5);                 // 正好 5 天: 可以查
        screen.findViewById(R.id.track_relative_auto).performClick();
        pick(R.id.track_text_end, end, 0);                    // 再点自选后选回显示着的日期
        pick(R.id.track_text_start, end, -5);
        query(null);
        awaitReplay();
    }

    @Test
    public void pagesAreFetchedInTurnWhilePlaying() throws InterruptedException {
        replayThreeDays(null);                                // 卫星点 900 个, 每页 400
        SeekBar progress = view(R.id.track_progress_seekbar);
        View play = view(R.id.track_play_image);
        // The first page holds 400 points, so the maximum is 399.
        assertEquals(399, progress.getMax());
        play.performClick();
        Thread.sleep(350);                                    // 播放线程走了几步, 进度刷新还在排队
        drag(progress, 330);                                  // 播放中拖过 80%: 取下一页
        waitFor(() -> progress.getMax() != 399);
        // The second page appends 400 more: 800 points, maximum 799.
        assertEquals(799, progress.getMax());
        play.performClick();
        pause(600);
        // 650 is past 80% of 800 (640), so the remaining 100 points are fetched once play resumes,
        // giving a maximum of 899.
        drag(progress, 650);
        play.performClick();
        waitFor(() -> progress.getMax() != 799);
        assertEquals(899, progress.getMax());
        drag(progress, 899);                                  // 拖到最后: 结束
        waitFor(() -> marker(map(), R.drawable.icon_send) != null);
    }

    @Test
    public void playGoesOnAfterNextPageFails() {
        replayThreeDays(null);
        SeekBar progress = view(R.id.track_progress_seekbar);
        server.stop();                                        // 断网: 下一页取不到
        view(R.id.track_play_image).performClick();
        drag(progress, 330);
        waitFor(() -> Currency.myTrickCountBean == null);     // 已在取下一页
        view(R.id.track_play_image).performClick();           // 再播: 放完已有的点
        waitFor(() -> marker(map(), R.drawable.icon_send) != null);
        // The maximum stays 399: only the first page was played.
        assertEquals(399, progress.getMax());
    }

    @Test
    public void repeatedPointsAreDroppedAndStopsShowAddress() throws Exception {
        // 原地 3 个相同的点只留最后一个, 它到下一点 18 分钟: 停留点
        JsonObject seed = new Gson().fromJson(Files.readString(Paths.get("stubs/backend/seed.json")), JsonObject.class);
        // Track times are counted back from the seed's baseTime.
        long base = seed.get("baseTime").getAsLong();
        StringBuilder tracks = new StringBuilder();
        // Each row is minutes before base, point count, position step. Positions step 0.01 degree
        // from 30.5, 114.5, so row 48,1,1 is one point at 30.51, 114.51 48 minutes back. The
        // counts sum to 10 points.
        for (int[] t : new int[][]{{60, 3, 0}, {50, 1, 1}, {49, 1, 1}, {48, 1, 1}, {30, 3, 2}, {20, 1, 9}}) {   // 分钟前, 点数, 位置
            // Rows with more than one point move 1e-4 per point; single points don't move. %<s
            // reuses the dLat value for dLon.
            tracks.append(String.format(Locale.US, ",{terminalID:T1001,locationType:Bds,interval:60000,speed:20,start:%d,count:%d,"
                    + "bdLat:%.2f,bdLon:%.2f,dLat:%s,dLon:%<s}", base - t[0] * 60000L, t[1], 30.5 + t[2] / 100.0, 114.5 + t[2] / 100.0, t[1] > 1 ? "1e-4" : "0"));
        }
        // substring(1) drops the leading comma of the first row.
        seed.add("tracks", new Gson().fromJson("[" + tracks.substring(1) + "]", JsonArray.class));
        Path file = Files.createTempFile("seed", ".json");
        file.toFile().deleteOnExit();
        Files.writeString(file, seed.toString());
        // Restarts the backend on a free port with the rewritten seed and points the app at it.
        server.stop();
        server = BackendServer.start(0, file.toString());
        Currency.BASE_URL = server.url();

        replayThreeDays(null);
        SeekBar progress = view(R.id.track_progress_seekbar);
        assertEquals(7, progress.getMax());                   // 10 个点去掉 2 个重复
        view(R.id.track_play_image).performClick();
        BaiduMap map = map();
        waitFor(() -> marker(map, R.drawable.icon_send) != null);
        assertEquals("13.2km", text(screen, R.id.track_move_dis));          // 全程, 最后一段只算一次
        Marker stop = marker(map, R.drawable.icon_stop);
        assertEquals(30.51, stop.getPosition().latitude, 1e-9);
        // Index 3: the first row's three points take 0 to 2, then the last of the three identical
        // points at 48 minutes. Its next point, 30 minutes back, is 18 minutes later.
        assertEquals(3, stop.getExtraInfo().getInt("position"));

        map.getOnMarkerClickListener().onMarkerClick(stop);
        waitFor(() -> map.getInfoWindow() != null);
        // track_stop_window is a private field of the fragment, read by reflection.
        View window = ReflectionHelpers.getField(replay, "track_stop_window");
        assertEquals("18分0秒", text(window, R.id.item_window_tracktime));
        // The stop's address starts with its coordinates, 30.51 and 114.51.
        assertTrue(text(window, R.id.item_window_trackaddr).startsWith("北纬30.51, 东经114.51/"));

        view(R.id.track_text_replay).performClick();         // 重播清掉停留点
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(marker(map, R.drawable.icon_stop));
        assertNull(map.getInfoWindow());
        // Replaying through to the end, index 7, brings the stop marker back.
        waitFor(() -> marker(map, R.drawable.icon_stop) != null && progress.getProgress() == 7);
    }

    // ---------------------------------------------------------------------------------------------

    /** Logs in as the owner of T1001 and makes it the current vehicle, as the vehicle list does. */
    @SuppressWarnings("unchecked")
    private void login() {
        LoginDataBean user = (LoginDataBean) call(c -> NewHttpUtils.userLogin("{\"username\":\"user\",\"password\":\"123456\"}", null, c));
        // The user's first vehicle becomes current, as the list screen would set it; the tests
        // expect it to be T1001.
        Currency.myLocationListBean = ((List<LocationListBean>) call(c -> NewHttpUtils.querrLoocation(
                "{\"id\":" + user.getData().getId() + "}", null, c))).get(0);
    }

    private void open(int page) {
        // Set before building, because the activity reads it when it is created.
        Currency.INFO_TRACK_LIST = page;
        controller = Robolectric.buildActivity(TrackInfoListActivity.class).setup();
        screen = controller.get();
    }

    /** Track page, "last three days", query with the type, replay at full speed. */
    private void replayThreeDays(String type) {
        login();
        open(1);
        screen.findViewById(R.id.track_relative_three).performClick();
        query(type);
        awaitReplay();
        // The speed bar lives in the fragment, so it is set only after the replay exists.
        this.<SeekBar>view(R.id.track_speed_seekbar).setProgress(0);
    }

    /** 立即查询 -> location type dialog -> sure. */
    private void query(String type) {
        find(screen.getWindow().getDecorView(), "立即查询").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // null leaves the location type as the dialog has it; otherwise the option with that text
        // is chosen.
        if (type != null) {
            find(dialog.getWindow().getDecorView(), type).performClick();
        }
        dialog.findViewById(R.id.button_loca_sure).performClick();
    }

    /** Picks a time (days from base) in TrackDateSelectView for the start or end text. */
    private void pick(int textId, Calendar base, int days) {
        screen.findViewById(textId).performClick();
        // The picker is started for a result. The test builds it from that intent, sets the date
        // and time, and returns RESULT_OK with its intent.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(TrackDateSelectView.class, asked.intent).setup().get();
        Calendar c = shifted(base, days);
        ((DatePicker) picker.findViewById(R.id.dateselect_date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) picker.findViewById(R.id.dateselect_time)).setHour(c.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) picker.findViewById(R.id.dateselect_time)).setMinute(c.get(Calendar.MINUTE));
        picker.findViewById(R.id.dateselect_ok).performClick();
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private static Calendar shifted(Calendar base, int days) {
        Calendar c = (Calendar) base.clone();
        // Shifts by hours rather than days, so -5 days is -120 hours from base.
        c.add(Calendar.HOUR_OF_DAY, 24 * days);
        return c;
    }

    private void awaitReplay() {
        // Both the fragment and its view must exist before view can search it.
        waitFor(() -> replay() != null && replay().getView() != null);
        replay = replay();
    }

    private TrackReplayFragment replay() {
        Object f = screen.getSupportFragmentManager().findFragmentById(R.id.common_lin_contain);
        // Null while another fragment, such as the date page, fills the container.
        return f instanceof TrackReplayFragment ? (TrackReplayFragment) f : null;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) replay.getView().findViewById(id);
    }

    private BaiduMap map() {
        return this.<MapView>view(R.id.track_mapView).getMap();
    }

    /** The first marker on the map with this icon. */
    private static Marker marker(BaiduMap map, int icon) {
        for (Overlay o : map.getOverlays()) {
            // Matches by the icon's resource id and returns the first such marker in overlay
            // order, or null when there is none, which tests use to wait for an icon or rule it
            // out.
            if (o instanceof Marker && ((Marker) o).getIcon().getResourceId() == icon) {
                return (Marker) o;
            }
        }
        return null;
    }

    /** Moves the bar as the user's drag does (fromUser). */
    private static void drag(SeekBar bar, int to) {
        // Calls ProgressBar's hidden setProgressInternal with fromUser true and animate false, so
        // listeners see a user change; plain setProgress reports it as not from the user.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal", ClassParameter.from(int.class, to),
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
        // Runs the main-thread work the change queued, such as a seek or a page fetch.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
