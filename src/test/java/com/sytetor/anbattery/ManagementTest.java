/*
 * Exercises the vehicle management screen against the test backend. It covers opening the screen
 * from the vehicle list, sending device commands from the order screens, the password dialog for
 * power commands, and refusals for offline or unselected vehicles. It also covers per-user push
 * switches and the alarm list and detail screens. ManagementActivity fills Currency.myKORDERBEN
 * with the selected vehicle's settings when it opens. The helpers therefore select a vehicle in
 * Currency.myLocationListBean, launch the screen and wait for that field; reopening the screen is
 * how a test reads back what a command changed. Command and alarm records are read from the
 * backend's held data.
 */
package com.sytetor.anbattery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sytetor.anbattery.entity.K100B;
import com.sytetor.anbattery.entity.LocationListBean;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.IntentBoradcast;
import com.sytetor.anbattery.util.SharePreferenceHelper;
import com.sytetor.anbattery.warn.WarnListIemiActivity;
import com.sytetor.anbattery.warn.WarnMationActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The management screen, its command screens, the password check and the alarm screens. */
public class ManagementTest extends AppTestBase {
    /**
     * This toast is expected whenever a command targets an offline vehicle or no vehicle is
     * selected at all.
     */
    private static final String OFFLINE = "设备不在线，无法发送指令";

    /**
     * Every static Currency field these tests read is cleared, because those fields keep their
     * values from one test to the next.
     */
    @Before
    public void reset() {
        Currency.myLoginDataBean = null;
        Currency.myLocationListBean = null;
        Currency.myLocationList.clear();
        Currency.myKORDERBEN = null;
        Currency.COME_FROM_VEH = false;
    }

    @Test
    public void managementFromVehicleListSendsCommandAndNextFetchShowsIt() {
        Activity home = openHome("user");
        click(home, "查车");
        Activity vehicles = follow(home);
        RecyclerView rows = vehicles.findViewById(R.id.veh_recycle);
        // The user account has exactly one vehicle, so one row appears once the list has loaded.
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.veh_item_text_manage).performClick();
        Activity m = follow(vehicles);
        assertTrue(m instanceof ManagementActivity);
        // The order screen shows the fetched settings, so the test waits for the fetch that the
        // management screen starts before opening it.
        waitFor(() -> Currency.myKORDERBEN != null);
        click(m, "震动报警");
        Activity shk = follow(m);
        // The shake alarm starts switched on for this vehicle. Sending off must change both the
        // label and the stored setting.
        assertEquals("当前设置：开启", text(shk, R.id.order_current));
        send(shk, false, null);
        expectToast("设置成功");
        assertEquals("当前设置：关闭", text(shk, R.id.order_current));
        // fetch() reopens the management screen, so this reads what the backend now holds rather
        // than what the order screen shows.
        assertEquals("OFF", fetch().getShakeAlarm());
        JsonObject record = record(1);
        // A command record holds the raw device string, the device's reply and the user who sent
        // it.
        assertEquals("SENALM,OFF#", record.get("content").getAsString());
        assertEquals("SENALM OK", record.get("response").getAsString());
        assertEquals("user", record.get("username").getAsString());
    }

    @Test
    public void powerCommandsNeedThePasswordAndAreRecorded() {
        openHome("user");
        Activity m = manage("T1001");
        click(m, "断开电源");
        // A power command does not send at once; it opens a password dialog first.
        Dialog pass = ShadowDialog.getLatestDialog();
        assertTrue(pass.isShowing());
        ((EditText) pass.findViewById(R.id.dialog_edit_pass)).setText("000000");
        // With a wrong password no command is stored and the relay stays at 0.
        pass.findViewById(R.id.button_pass_sure).performClick();
        expectToast("密码错误");
        assertEquals(0, held("commands").size());
        assertEquals(0, fetch().getRelay());

        ((EditText) pass.findViewById(R.id.dialog_edit_pass)).setText("123456");
        // The login password 123456 passes the check. The dialog then closes, BRELAY,1# is sent
        // and the relay becomes 1.
        pass.findViewById(R.id.button_pass_sure).performClick();
        expectToast("设置成功");
        assertFalse(pass.isShowing());
        assertEquals("BRELAY,1#", record(1).get("content").getAsString());
        assertEquals(1, fetch().getRelay());

        click(m, "连接电源");                                        // 已验证，不再弹出
        expectToast("设置成功");
        assertEquals("BRELAY,0#", record(2).get("content").getAsString());
        // Reset is sent without a password too. The relay reads 0 because BRELAY,0# was the last
        // relay command.
        click(m, "设备复位");
        expectToast("设置成功");
        assertEquals("RESET#", record(3).get("content").getAsString());
        assertEquals("RESET OK", record(3).get("response").getAsString());
        assertEquals(0, fetch().getRelay());
    }

    @Test
    public void orderScreensRefuseInvalidInputAndSendValidOnes() {
        openHome("user");
        Activity m = manage("T1001");
        click(m, "超速报警");
        Activity speed = follow(m);
        // The stored speed limit of 45 is shown before anything is sent.
        assertEquals("当前设置：开启，限速 45 km/h", text(speed, R.id.order_current));
        // An empty value and 256 are both refused, because the limit must lie between 1 and 255.
        send(speed, true, "");
        expectToast("请输入限速（1~255 km/h）");
        send(speed, true, "256");
        expectToast("请输入限速（1~255 km/h）");
        click(m, "SOS号码");
        Activity sos = follow(m);
        // Four comma-separated numbers are refused as an invalid SOS list.
        send(sos, true, "13800000001,13800000002,13800000003,13800000004");
        expectToast("请输入正确的号码");
        click(m, "定时油电控制");
        Activity timer = follow(m);
        // 24:00 is not a valid time of day, so it is refused.
        send(timer, true, "24:00");
        expectToast("请输入断油电时间（如 22:30）");
        // None of the refused inputs reached the backend.
        assertEquals(0, held("commands").size());

        send(speed, true, "60");
        expectToast("设置成功");
        assertEquals("当前设置：开启，限速 60 km/h", text(speed, R.id.order_current));
        // Two numbers joined by a full-width comma are accepted. The stored value checked below
        // uses an ASCII comma instead.
        send(sos, true, "13800000001，13800000002");
        expectToast("设置成功");
        send(timer, true, "07:05");
        expectToast("设置成功");
        // A single fetch reads back all three new settings.
        K100B k = fetch();
        assertEquals(60, k.getSpeedLimit());
        assertEquals("13800000001,13800000002", k.getSos());
        assertEquals("07:05", k.getTimerRelay());
        // Choosing off with no input clears the SOS list, which is then stored as an empty string.
        send(sos, false, null);                                      // 清除
        expectToast("设置成功");
        assertEquals("", fetch().getSos());
        // Three sends plus the clear make four records; this only waits for the fourth to arrive.
        record(4);
    }

    @Test
    public void offlineVehicleIsRefused() {
        // In this fixture the demo account's T1002 is offline.
        openHome("demo");
        Activity m = manage("T1002");
        click(m, "震动报警");
        expectToast(OFFLINE);
        // The refusal happens before any order screen is opened, so no next screen was started.
        assertNull(nextScreen());
        click(m, "设备复位");
        expectToast(OFFLINE);
        click(m, "定时油电控制");                                    // 不经检查即打开
        Activity timer = follow(m);
        // The timer screen shows the stored setting even for an offline device; the refusal comes
        // only when sending.
        assertEquals("当前设置：22:30 断开油电", text(timer, R.id.order_current));
        send(timer, false, null);
        expectToast(OFFLINE);
        click(m, "断开电源");                                        // 密码正确也不向离线设备下发
        Dialog pass = ShadowDialog.getLatestDialog();
        ((EditText) pass.findViewById(R.id.dialog_edit_pass)).setText("123456");
        pass.findViewById(R.id.button_pass_sure).performClick();
        expectToast(OFFLINE);
        // None of these refused attempts stored a command.
        assertEquals(0, held("commands").size());
        Currency.myLocationListBean = null;                          // 没有选中车辆
        // The screen is opened with no vehicle selected. Connecting power still asks for the
        // password and then gives the same refusal toast.
        m = launch(ManagementActivity.class);
        click(m, "连接电源");
        pass = ShadowDialog.getLatestDialog();
        ((EditText) pass.findViewById(R.id.dialog_edit_pass)).setText("123456");
        pass.findViewById(R.id.button_pass_sure).performClick();
        expectToast(OFFLINE);
    }

    @Test
    public void failedFetchShowsNoOtherVehiclesSettings() throws Exception {
        openHome("demo");
        manage("T1001");
        // The backend is started on port 0 and stopped at once, so its URL points at nothing and
        // the next settings fetch fails.
        BackendServer dead = BackendServer.start(0);                 // T1002 的设置取不回
        dead.stop();
        Currency.BASE_URL = dead.url();
        select("T1002");
        // The screen is launched directly, so myKORDERBEN still holds T1001's settings from the
        // earlier manage call. The order screen must not show them for T1002.
        Activity m = launch(ManagementActivity.class);
        click(m, "定时油电控制");
        assertEquals("当前设置：未获取", text(follow(m), R.id.order_current));
    }

    @Test
    public void pushSwitchIsStoredPerTerminalAndUser() {
        openHome("user");
        Activity m = manage("T1001");
        // The key joins the terminal id and the user_id with a colon, so each user's switch for
        // each terminal is stored separately.
        String key = "T1001:" + Currency.myLoginDataBean.getData().getUser_id();
        click(m, "开启推送");
        // The switch is stored at the moment of the click, before the request's success toast.
        assertTrue(SharePreferenceHelper.getSharedPreferences(m).getBoolean(key, false));
        // This runs main-looper work posted for the next three seconds, so the delayed success
        // toast and the dialog dismissal take place.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        expectToast("设置成功");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clicking on again while already on gives the already-on toast instead of sending.
        click(m, "开启推送");
        assertEquals("报警推送已打开", ShadowToast.getTextOfLatestToast());
        click(m, "关闭推送");
        assertFalse(SharePreferenceHelper.getSharedPreferences(m).getBoolean(key, true));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        expectToast("设置成功");
        click(m, "关闭推送");
        assertEquals("报警推送已关闭", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmsShowMarkReadDeleteAndPushOpensNewest() {
        openHome("user");
        // The receiver is called directly with an empty intent, as if a push arrived with no
        // alarm. The detail screen it opens must then load the newest alarm itself.
        new IntentBoradcast().onReceive(RuntimeEnvironment.getApplication(), new Intent());   // 推送，无报警传入
        Intent push = nextScreen();
        Activity newest = Robolectric.buildActivity(WarnMationActivity.class, push).setup().get();
        waitFor(() -> "报警类型：震动报警".equals(text(newest, R.id.warn_detail_type)));
        assertEquals("设备号：T1001", text(newest, R.id.warn_detail_terminal));

        Activity m = manage("T1001");
        click(m, "报警信息");
        ActivityController<WarnListIemiActivity> c = Robolectric.buildActivity(WarnListIemiActivity.class, nextScreen()).setup();
        ListView list = c.get().findViewById(R.id.warn_list);
        waitFor(() -> list.getAdapter().getCount() == 4);          // 设备报警3条 + 电池报警1条，新的在前
        assertEquals("电池过温", text(row(list, 0), R.id.warn_item_type));
        assertEquals("震动报警", text(row(list, 1), R.id.warn_item_type));
        assertEquals("未读", text(row(list, 1), R.id.warn_item_read));

        // Row 1 is the unread shake alarm. Opening its detail must mark alarm 1 as read on the
        // backend.
        list.performItemClick(row(list, 1), 1, 1);
        Activity detail = follow(c.get());
        assertEquals("报警类型：震动报警", text(detail, R.id.warn_detail_type));
        waitFor(() -> alarm("1").get("isRead").getAsInt() == 1);
        // Pausing and resuming makes the list reload, so the row now shows it as read.
        c.pause().resume();
        waitFor(() -> "已读".equals(text(row(list, 1), R.id.warn_item_read)));

        // The delete button on row 3 removes alarm 3 only.
        row(list, 3).findViewById(R.id.warn_item_delete).performClick();
        expectToast("删除成功");
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertNull(alarm("3"));
        // Delete all clears this terminal's device and battery alarms but keeps alarm 4, which
        // belongs to another terminal.
        c.get().findViewById(R.id.warn_delete_all).performClick();
        expectToast("删除成功");
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.warn_empty).getVisibility());
        assertNull(alarm("1"));
        assertNull(alarm("5"));
        assertTrue(alarm("4") != null);                              // 其他终端的保留
    }

    // ---- helpers ----

    /** 从后端取回的车辆列表中选车，打开管理界面并等设备设置取回 */
    private Activity manage(String terminal) {
        select(terminal);
        return open();
    }

    /** 从后端取回的车辆列表中选车 */
    private static void select(String terminal) {
        // There is no break, so if several beans share the terminal id the last one wins; if none
        // match, the selection is left unchanged.
        for (LocationListBean bean : Currency.myLocationList) {
            if (bean.getTerminalID().equals(terminal)) {
                Currency.myLocationListBean = bean;
            }
        }
    }

    /** 下一次设置获取：新开管理界面 */
    private static K100B fetch() {
        open();
        return Currency.myKORDERBEN;
    }

    private static Activity open() {
        // Clearing the field first is what lets the wait tell the new fetch apart from the old
        // value.
        Currency.myKORDERBEN = null;
        Activity m = launch(ManagementActivity.class);
        waitFor(() -> Currency.myKORDERBEN != null);
        return m;
    }

    /** 下一个打开的界面（略过权限请求） */
    private static Intent nextScreen() {
        Intent next;
        // Started intents with no component, such as permission requests, are skipped. The loop
        // stops at the first real screen, or at null when none are left.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private static void send(Activity order, boolean on, String input) {
        // The on or off choice is made first. The input is written only when given, so a null
        // input leaves the field as it was.
        order.findViewById(on ? R.id.order_on : R.id.order_off).performClick();
        if (input != null) {
            setText(order, R.id.order_edit, input);
        }
        order.findViewById(R.id.order_send).performClick();
    }

    private static void expectToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting after a match stops the next expectToast from matching this same toast again.
        ShadowToast.reset();
    }

    private static View row(ListView list, int i) {
        // A fresh row view is built from the adapter with no recycled view, so it reflects the
        // adapter's current data.
        return list.getAdapter().getView(i, null, list);
    }

    /** 第n条指令记录（command/insert 在回复之后异步到达） */
    private JsonObject record(int n) {
        // n is 1-based, so record(1) is the first stored command.
        waitFor(() -> held("commands").size() >= n);
        return held("commands").get(n - 1).getAsJsonObject();
    }

    private JsonObject alarm(String id) {
        // Device alarms are searched first and then battery alarms, matching the id as a string.
        // Null means the id is in neither list.
        for (String field : new String[]{"deviceAlarms", "batAlarms"}) {
            for (JsonElement e : held(field)) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }
}
