/*
 * Drives the profile, account and password forms as the agent account, opening each from the home
 * screen, and judges every send by the toast it leads to and by what the backend returns on a
 * fresh login. stored reads the backend's record through NewHttpUtils.userLogin, and edit pushes a
 * change through modifyMessage as another device would. Together they let a test check that a form
 * sends only the fields the user changed. Both helpers wait on a one-slot array that either
 * callback fills. Static Currency fields (login data, BASE_URL, MODIFY_TYPE) are shared with the
 * app, and reset clears the login data before each test.
 */
package com.sytetor.anbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.sytetor.anbattery.entity.BatteryBean;
import com.sytetor.anbattery.entity.EditResultBean;
import com.sytetor.anbattery.entity.EnableTimeBean;
import com.sytetor.anbattery.entity.LocationListBean;
import com.sytetor.anbattery.entity.LoginDataBean;
import com.sytetor.anbattery.order.NewHttpUtils;
import com.sytetor.anbattery.order.ResponseCallback;
import com.sytetor.anbattery.presenter.DataRequestHelper;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.view.MvpView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Editing the profile, password and account (UserInformationModifyActivity and its two
 * fragments) with the duplicate answers and the refusal for the demo account (id 2), the provider
 * information, and the presenter calls that no screen makes.
 */
public class ProfileTest extends AppTestBase {

    @Before
    public void reset() {
        // Clearing the cached login matters for the test that opens the form without logging in,
        // which must see no login data at all.
        Currency.myLoginDataBean = null;
    }

    @Test
    public void profileEditSendsOnlyTheChangedFields() {
        FunctionActivity home = login("agent", "123456");
        click(home, "我的资料");
        Activity edit = follow(home);
        assertEquals("我的资料", text(edit, R.id.aabattery_title));
        assertEquals("agent", text(edit, R.id.modify_text_account));
        assertEquals("武昌代理", text(edit, R.id.modify_text_contacts));
        assertEquals("13800000003", text(edit, R.id.modify_edit_tell));
        assertEquals("武汉市武昌区中南路8号", text(edit, R.id.modify_edit_addr));
        // Sending the untouched form is answered with the not-modified message, so the form
        // compares its fields with the login data before sending.
        assertEquals("信息未修改", send(edit));
        // 只改地址: 别处刚改的电话不被覆盖
        edit("{\"id\":3,\"role\":2,\"telephone\":\"13800000030\"}");
        // The backend now holds a telephone the open form doesn't show. Changing only the address
        // must leave that telephone in place, which assertStored checks through a new login.
        setText(edit, R.id.modify_edit_addr, "武汉市武昌区中北路1号");
        assertEquals("修改成功", send(edit));
        assertStored("13800000030", "武汉市武昌区中北路1号");
        // 只改电话: 别处刚改的地址不被覆盖
        edit("{\"id\":3,\"role\":2,\"address\":\"武汉市武昌区八一路2号\"}");
        // The same check the other way round: an address changed elsewhere must survive a
        // telephone-only edit.
        setText(edit, R.id.modify_edit_tell, "13811112222");
        assertEquals("修改成功", send(edit));
        assertStored("13811112222", "武汉市武昌区八一路2号");
        // 两项都改
        setText(edit, R.id.modify_edit_tell, "13833334444");
        setText(edit, R.id.modify_edit_addr, "武汉市洪山区珞瑜路3号");
        assertEquals("修改成功", send(edit));
        assertStored("13833334444", "武汉市洪山区珞瑜路3号");
        // On success the form also updates the cached login data in Currency, not only the
        // backend.
        assertEquals("13833334444", Currency.myLoginDataBean.getData().getTelephone());
        assertEquals("武汉市洪山区珞瑜路3号", Currency.myLoginDataBean.getData().getAddress());
    }

    @Test
    public void accountChangeAndDuplicateAnswers() throws Exception {
        FunctionActivity home = login("agent", "123456");
        click(home, "修改账号");
        Activity account = follow(home);
        assertEquals("修改账号", text(account, R.id.aabattery_title));
        // In account mode the shared form hides the password block.
        assertEquals(View.GONE, account.findViewById(R.id.lin_modify_password).getVisibility());
        setText(account, R.id.modify_edit_account, "agent");
        assertEquals("用户名未修改", send(account));
        setText(account, R.id.modify_edit_account, "user");            // 251: id 6 的用户名
        assertEquals("用户名重复", send(account));
        // A refused rename leaves the backend's login under the old name working.
        assertNotNull(stored("agent", "123456"));
        setText(account, R.id.modify_edit_account, "agent9");
        assertEquals("修改成功", send(account));
        assertEquals("agent9", Currency.myLoginDataBean.getData().getUsername());
        assertNotNull(stored("agent9", "123456"));
        // After the rename the old name no longer logs in, so stored returns null data for it.
        assertNull(stored("agent", "123456"));

        // 资料界面对各结果码的提示 (后台对电话/地址不会答 252/253, 由只回结果码的服务回答)
        click(home, "我的资料");
        Activity edit = follow(home);
        // A one-element array lets the handler lambda read the code that each loop round sets.
        String[] code = {""};
        // Local HTTP server on a free port (0). It answers every path with status 200 and a body
        // whose meta.success is false and whose meta.message is code[0].
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            byte[] out = ("{\"meta\":{\"success\":false,\"message\":\"" + code[0] + "\"}}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        fake.start();
        // Routes the app's requests to that server by rewriting the shared base URL.
        Currency.BASE_URL = "http://127.0.0.1:" + fake.getAddress().getPort() + "/";
        try {
            // Pairs of answer code and expected toast. 404 has no message of its own and falls to
            // the generic failure text.
            String[][] answers = {{"251", "用户名重复"}, {"252", "用户昵称重复"}, {"253", "车牌号重复"}, {"404", "修改失败"}};
            for (String[] a : answers) {
                code[0] = a[0];
                // Each round types a different telephone, e.g. 138000251, so the form always has a
                // change to send rather than giving the not-modified answer.
                setText(edit, R.id.modify_edit_tell, "138000" + a[0]);
                assertEquals(a[1], send(edit));
            }
        } finally {
            // Stopping in finally frees the port even when an assertion in the loop fails.
            fake.stop(0);
        }
        assertEquals("13800000003", Currency.myLoginDataBean.getData().getTelephone());   // 失败不改本地资料
    }

    @Test
    public void passwordChangeChecksTheNewPasswordFirst() {
        FunctionActivity home = login("agent", "123456");
        click(home, "修改密码");
        Activity pass = follow(home);
        assertEquals("修改密码", text(pass, R.id.aabattery_title));
        // In password mode the account row is hidden.
        assertEquals(View.GONE, pass.findViewById(R.id.relative_modify_account).getVisibility());
        setText(pass, R.id.modify_edit_new, "12345");                  // 不足 6 位
        // A new password shorter than 6 characters is refused with the about_mmbhf string, and the
        // backend password stays 123456.
        assertEquals(pass.getString(R.string.about_mmbhf), send(pass));
        assertNotNull(stored("agent", "123456"));
        setText(pass, R.id.modify_edit_new, "abc12345");
        assertEquals("修改密码成功", send(pass));
        // After success only the new password logs in.
        assertNull(stored("agent", "123456"));
        assertNotNull(stored("agent", "abc12345"));
    }

    @Test
    public void demoAccountIsRefusedEveryEdit() {
        FunctionActivity home = login("demo", "123456");
        // All three forms must answer the demo account with this same refusal.
        String refused = "体验账号不能修改";
        click(home, "我的资料");
        Activity edit = follow(home);
        setText(edit, R.id.modify_edit_tell, "13812345678");
        assertEquals(refused, send(edit));
        click(home, "修改密码");
        Activity pass = follow(home);
        setText(pass, R.id.modify_edit_new, "abc12345");
        assertEquals(refused, send(pass));
        click(home, "修改账号");
        Activity account = follow(home);
        setText(account, R.id.modify_edit_account, "demo9");
        assertEquals(refused, send(account));
        LoginDataBean.User demo = stored("demo", "123456");             // 后台未变
        assertEquals("demo", demo.getUsername());
        // The telephone is still the seeded one, so the profile edit typed above was not stored.
        assertEquals("4008800000", demo.getTelephone());
    }

    @Test
    public void profileFormWithoutLoginDataAndAfterRecreation() {
        // Sets the form type directly, since no menu click comes before this launch.
        Currency.MODIFY_TYPE = 2;
        ActivityController<UserInformationModifyActivity> form = Robolectric.buildActivity(UserInformationModifyActivity.class).setup();
        assertEquals(form.get().getString(R.string.func_sbxxyw), send(form.get()));   // 没有登录数据: 不发送
        form.recreate();
        // After recreation exactly one fragment is attached, so the restored fragment is not
        // stacked with a new one.
        assertEquals(1, form.get().getSupportFragmentManager().getFragments().size());
        // Drives the whole lifecycle to destroy to check that teardown of the recreated form runs
        // through.
        form.pause().stop().destroy();
    }

    @Test
    public void providerInformationShowsTheParentAccountAndCallsIt() {
        FunctionActivity home = login("agent", "123456");
        click(home, "服务商信息");
        Activity pro = follow(home);
        assertEquals("服务商信息", text(pro, R.id.aabattery_title));
        // The provider details come from a request, so the test waits until the telephone field is
        // filled.
        waitFor(() -> text(pro, R.id.pro_text_tellnumber).length() > 0);
        // agent 的服务商是上级 demo (id 2)
        assertEquals("demo", text(pro, R.id.pro_text_conpeople));
        assertEquals("陈演示", text(pro, R.id.pro_text_servicewname));
        assertEquals("4008800000", text(pro, R.id.pro_text_tellnumber));
        assertEquals("武汉市江汉区解放大道100号", text(pro, R.id.pro_text_servicelocation));
        click(pro, "拨打");
        assertNull(next(pro));                                       // 无权限: 只申请权限
        // With CALL_PHONE granted, the same button starts a direct call to the provider's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(pro, "拨打");
        Intent call = next(pro);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008800000", call.getDataString());
        // The title bar's finish view closes the screen.
        pro.findViewById(R.id.aabattery_finish).performClick();
        assertTrue(pro.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void presenterDeliversVehiclesBatteriesAndEnableTime() {
        // DataRequestHelper is built on a real activity, and onCreate is called by hand because no
        // screen drives it.
        DataRequestHelper helper = new DataRequestHelper(launch(MattersAttentionActivity.class));
        helper.onCreate();
        List<Object> got = new ArrayList<>();
        // A dynamic proxy implements MvpView and records, for each call, its first argument, or
        // the method name when the call has no arguments. So got holds deliveries in arrival
        // order, and the three requests below grow it to sizes 1, 2 and 3.
        helper.attachView((MvpView) Proxy.newProxyInstance(MvpView.class.getClassLoader(), new Class<?>[]{MvpView.class},
                (p, m, a) -> {
                    got.add(a == null ? m.getName() : a[0]);
                    return null;
                }));
        // Vehicles of user id 3. The first delivery is their list, and the terminal ids are
        // checked in order.
        helper.findAllBattery("{\"id\":3}");
        waitFor(() -> got.size() == 1);
        List<String> ids = new ArrayList<>();
        for (LocationListBean v : (List<LocationListBean>) got.get(0)) {
            ids.add(v.getTerminalID());
        }
        assertEquals(Arrays.asList("T1001", "T1002", "T1003"), ids);
        helper.findBatteryData("3");
        waitFor(() -> got.size() == 2);
        // The second delivery is the BatteryBean for the same user id, given here as a string.
        List<BatteryBean.data> batteries = ((BatteryBean) got.get(1)).getData();
        assertEquals(2, batteries.size());                           // T1003 没有电池
        assertEquals("T1001", batteries.get(0).getTerminalID());
        assertEquals(0.85f, batteries.get(0).getElectric(), 1e-6);
        helper.getEnableTime("T1001");
        waitFor(() -> got.size() == 3);
        EnableTimeBean.Time time = ((EnableTimeBean) got.get(2)).getData();
        // The enable time delivered for T1001 must equal the utcTime and stateTime in the location
        // of the first vehicle that held returns.
        JsonObject location = held("vehicles").get(0).getAsJsonObject().getAsJsonObject("location");
        assertEquals(location.get("utcTime").getAsLong(), time.getUtcTime());
        assertEquals(location.get("stateTime").getAsLong(), time.getStateTime());
    }

    /**
     * Logs in with the original password, so it only works in tests that leave agent's password
     * unchanged.
     */
    private static void assertStored(String telephone, String address) {
        LoginDataBean.User agent = stored("agent", "123456");
        assertEquals(telephone, agent.getTelephone());
        assertEquals(address, agent.getAddress());
    }

    /** What the backend holds for the account, read through the app's login call (null if refused). */
    private static LoginDataBean.User stored(String name, String pwd) {
        Object[] got = {null};
        // The JSON is built by concatenation, so the name and password must not contain quotes.
        NewHttpUtils.userLogin("{\"username\":\"" + name + "\",\"password\":\"" + pwd + "\"}", null, callback(got));
        waitFor(() -> got[0] != null);
        return ((LoginDataBean) got[0]).getData();
    }

    /** An edit made elsewhere (another device) through the same call. */
    private static void edit(String json) {
        Object[] got = {null};
        NewHttpUtils.modifyMessage(json, null, callback(got));
        waitFor(() -> got[0] != null);
        // The call must succeed with message 200; otherwise the test stops here, before the form
        // is used.
        assertEquals("200", ((EditResultBean) got[0]).getMeta().getMessage());
    }

    /**
     * Both outcomes write to the same slot, so a waiter stops on success or failure alike, and the
     * caller's cast decides what is expected.
     */
    private static ResponseCallback callback(Object[] got) {
        return new ResponseCallback() {
            @Override
            public void TaskCallBack(Object object) {
                got[0] = object;
            }

            @Override
            public void FailCallBack(Object error) {
                got[0] = error;
            }
        };
    }

    /** Clicks the form's send button and returns the toast it leads to. */
    private static String send(Activity form) {
        // Counting toasts before the click lets the wait see a new toast even when its text equals
        // the previous one.
        int before = ShadowToast.shownToastCount();
        form.findViewById(R.id.modify_button_send).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }
}
