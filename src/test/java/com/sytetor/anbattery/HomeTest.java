/*
 * Robolectric tests of the home screen FunctionActivity against the local backend. home() logs in
 * through NewHttpUtils.userLogin, stores the reply in Currency.myLoginDataBean and builds the
 * activity, keeping its controller so close() can pause, stop and destroy it. Currency holds
 * static state and push registration outlives a test, so reset clears both first. The tests cover
 * the banner carousel, the drawer profile and role-dependent repair entry, vehicle loading and its
 * report to the backend, and the version check with its dialog and download. They also cover the
 * back key's drawer-then-exit sequence, logout and the fragment count after recreation.
 */
package com.sytetor.anbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytetor.anbattery.entity.LoginDataBean;
import com.sytetor.anbattery.order.NewHttpUtils;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.DownloadService;
import com.sytetor.anbattery.view.VehicleListFragment;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The home screen FunctionActivity, and the rules it rests on. */
public class HomeTest extends AppTestBase {
    /**
     * This is the controller of the most recently built home screen; each home() call overwrites
     * it.
     */
    private ActivityController<FunctionActivity> controller;

    @Before
    public void reset() {
        Currency.myLoginDataBean = null;
        Currency.myLocationList.clear();
        Currency.myLocationListBean = null;
        Currency.VEH_SAVE_STATUTE = false;
        Currency.REQUEST_UPDATE = false;
        // Version 24 sits below the backend's version, so the update dialog is offered unless a
        // test raises this value.
        Currency.versionCode = 24;
        Currency.UPLOAD_ATATE = "";
        Currency.SOCKET_CUTOFF = false;
        XGPushManager.unregisterPush(null, new XGIOperateCallback() {    // 清掉上个测试的推送绑定
            @Override
            public void onSuccess(Object data, int flag) {
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();     // 停掉轮播定时器
        }
    }

    @Test
    public void homeJob() throws Exception {
        FunctionActivity home = home("demo");
        // 轮播: 三张图各一个点, 从第 10000 页起自动翻页
        ViewPager vp = home.findViewById(R.id.func_vp);
        assertEquals(3, ((LinearLayout) home.findViewById(R.id.lld)).getChildCount());
        assertEquals(10000, vp.getCurrentItem());
        // A page past 10000 proves the automatic paging runs on the main looper that waitFor
        // idles.
        waitFor(() -> vp.getCurrentItem() > 10000);
        // 侧滑栏: 个人资料, 维修入口
        assertEquals("演示账号 demo 4008800000 武汉市江汉区解放大道100号", text(home, R.id.func_text_username) + " "
                + text(home, R.id.func_text_account) + " " + text(home, R.id.func_text_phone) + " " + text(home, R.id.func_text_addrs));
        assertEquals(View.VISIBLE, home.findViewById(R.id.relative_repair).getVisibility());
        // 车辆列表载入并上报 tracker_usr; 推送已绑定
        waitFor(() -> Currency.myLocationList.size() == 6);
        // The first of the six vehicles becomes the current one.
        assertEquals("T1001", Currency.myLocationListBean.getTerminalID());
        // held reads a copy of the backend's store. Six agentUsers records, one per vehicle, show
        // the list was reported.
        waitFor(() -> held("agentUsers").size() == 6);
        assertEquals("ald_6", held("agentUsers").get(0).getAsJsonObject().get("user_id").getAsString());
        // A non-empty push token shows push registration ran while the home screen started.
        assertFalse(XGPushConfig.getToken(home).isEmpty());
        // 后台版本 25 > 24: 更新对话框, 立即更新启动下载
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1. 轨迹回放支持分页加载\n2. 修复已知问题", ((TextView) dialog.findViewById(R.id.iflytek_update_content)).getText().toString());
        // UPLOAD_ATATE records the outcome of the check, and was emptied in reset.
        assertEquals("更新", Currency.UPLOAD_ATATE);
        dialog.findViewById(R.id.ifltek_sure).performClick();
        assertFalse(dialog.isShowing());
        // Confirming the dialog starts DownloadService with the apk url as its data.
        Intent download = shadowOf(home).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getDataString(), download.getDataString().endsWith("/app/and.apk"));
        // 下载服务: 存到安装时读取的位置; 完成后签名不符的包被删除, 不打开安装器
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        ShadowDownloadManager dm = shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE));
        waitFor(() -> dm.getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(0));
        // This is the path the install step reads, so the download destination must match it
        // exactly.
        File apk = new File(Environment.getExternalStorageDirectory(), "download/AutoUpdate/anbattery.apk");
        assertEquals(download.getData(), request.getUri());
        assertEquals(apk.getPath(), request.getDestination().getPath());
        apk.getParentFile().mkdirs();
        // Three bytes are not a valid signed package. Once the download reports success, the app
        // deletes the file.
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        // Marking the request successful lets the app's completion handling run.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitFor(() -> !apk.exists());
        // No installer screen was started for the rejected package.
        assertNull(shadowOf(home).getNextStartedActivity());
        // 每个入口打开自己的页面
        Object[][] entries = {{"我的资料", UserInformationModifyActivity.class}, {"修改密码", UserInformationModifyActivity.class},
                {"修改账号", UserInformationModifyActivity.class}, {"门店信息", AboutInformationActivity.class},
                {"服务商信息", ProviderInformationActivity.class}, {"关于安力电", AboutInformationActivity.class},
                {"查车", VehicleListFragment.class}, {"我的位置", FindLocationActivity.class},
                {"电量查询", QuantityDisplayActivity.class}, {"注意事项", MattersAttentionActivity.class},
                {"维修点", RepairAddressActivity.class}, {"保险订单", InsuranceOrderActivity.class}};
        // Each label's click must start exactly its class. The label is the assertion message, so
        // a failure names the entry.
        for (Object[] entry : entries) {
            click(home, (String) entry[0]);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals((String) entry[0], ((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
        }
        click(home, "管理");
        // This entry only shows a toast and starts no screen.
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateOfferedOnlyForHigherVersion() {
        Currency.versionCode = 25;                               // 与后台相同: 已是最新
        FunctionActivity home = home("demo");
        // UPLOAD_ATATE was emptied in reset, so a non-empty value means the automatic check
        // finished.
        waitFor(() -> !Currency.UPLOAD_ATATE.isEmpty());
        assertEquals("已是最新版本", Currency.UPLOAD_ATATE);
        // An automatic check that finds the same version stays silent.
        assertNull(ShadowToast.getTextOfLatestToast());
        Currency.versionCode = 26;                               // 比后台新, 关于页手动检查时提示
        Currency.REQUEST_UPDATE = true;
        Currency.UPLOAD_ATATE = "";
        // Calling initUpdate directly re-runs the check without rebuilding the screen.
        home.initUpdate();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals("已是最新版本", Currency.UPLOAD_ATATE);
        // Neither check offered the dialog, because the backend version was never higher.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ownerHasNoRepairEntry() {
        FunctionActivity home = home("user");                   // role 3
        assertEquals(View.GONE, home.findViewById(R.id.relative_repair).getVisibility());
    }

    @Test
    public void backClosesDrawerThenExitsOnSecondPressWithinTwoSeconds() {
        FunctionActivity home = home("demo");
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        // Tapping this entry opens the start-side drawer.
        click(home, "我的");
        // drawn keeps rendering frames until the drawer reports open.
        drawn(home, () -> drawer.isDrawerOpen(Gravity.START));
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {       // System.exit 抛出, 不结束测试进程
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back(home);                                          // 先关侧滑栏
            drawn(home, () -> !drawer.isDrawerOpen(Gravity.START));
            // The first back press only closes the drawer and shows no toast.
            assertNull(ShadowToast.getTextOfLatestToast());
            back(home);
            // The second press shows the exit hint and leaves the activity running.
            assertEquals("再按一次退出安力电", ShadowToast.getTextOfLatestToast());
            assertFalse(home.isFinishing());
            try {
                back(home);                                      // 两秒内再按: 退出
                throw new AssertionError("no exit");
            } catch (SecurityException e) {
                // The trapped exit status is 0.
                assertEquals("exit 0", e.getMessage());
            }
        } finally {
            // The previous manager is restored even on failure, so later tests are not trapped by
            // the exit check.
            System.setSecurityManager(old);
        }
        // finish was called before System.exit, since nothing after the throwing exit call could
        // run.
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutEndsSessionAndPush() throws Exception {
        FunctionActivity home = home("demo");
        HttpURLConnection other = (HttpURLConnection) new URL(server.url() + "login").openConnection();   // 另一台手机登录
        // This raw POST to login as "user" gives the backend a second session alongside demo's.
        other.setDoOutput(true);
        other.getOutputStream().write("{\"username\":\"user\",\"password\":\"123456\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, other.getResponseCode());
        // The demo session opened by home() is present before logout.
        assertTrue(server.loggedIn().contains("demo"));
        assertFalse(XGPushConfig.getToken(home).isEmpty());
        Robolectric.buildActivity(VehicleListFragment.class).setup().pause().stop().destroy();   // 先前的车辆列表已关闭
        // A second, still open list screen is kept to check that logout closes it.
        VehicleListFragment list = Robolectric.buildActivity(VehicleListFragment.class).setup().get();
        click(home, "退出登录");
        waitFor(() -> !server.loggedIn().contains("demo"));
        // Logout must end only this device's session and leave the other login in place.
        assertTrue(server.loggedIn().contains("user"));              // 只结束本机的会话
        // Logout returns to the login screen and finishes home.
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertTrue(list.isFinishing());                              // 当前的车辆列表随之关闭
        // Logout sets SOCKET_CUTOFF, which reset had cleared.
        assertTrue(Currency.SOCKET_CUTOFF);
        // The push token is cleared back to an empty string.
        assertEquals("", XGPushConfig.getToken(home));
        // The toast arrives only after the push unregister callback, so it is awaited.
        waitFor(() -> "关闭报警推送成功".equals(ShadowToast.getTextOfLatestToast()));
        // home() below overwrites controller, so the first home is torn down here or it would
        // never be destroyed.
        controller.pause().stop().destroy();
        home("user4");                                          // 没有车辆的账号: 不留上个账号的当前车辆
        waitFor(() -> Currency.myLocationListBean == null);
    }

    @Test
    public void recreatedHomeKeepsOneIndexFragment() {
        home("user");
        // recreate destroys and rebuilds the activity as a configuration change would, including
        // restoring saved fragments.
        controller.recreate();
        // Exactly one fragment must remain, meaning the rebuilt screen does not add a second index
        // fragment next to the restored one.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    /** 通过真实登录接口取得登录数据, 再打开首页 */
    private FunctionActivity home(String name) {
        // call fails the test if login reports failure; its result is the parsed login data the
        // home screen reads from Currency.
        Currency.myLoginDataBean = (LoginDataBean) call(c -> NewHttpUtils.userLogin(
                "{\"username\":\"" + name + "\",\"password\":\"123456\"}", null, c));
        // setup runs create, start and resume, so login data must already be set at this point.
        controller = Robolectric.buildActivity(FunctionActivity.class).setup();
        return controller.get();
    }

    /** 像宿主那样逐帧绘制, 直到条件成立 (侧滑栏的动画在绘制时推进) */
    private static void drawn(Activity a, BooleanSupplier condition) {
        View decor = a.getWindow().getDecorView();
        // The bitmap is sized to the decor view, which setup has already laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            // Each poll draws one frame, which moves the drawer animation on, then checks the
            // condition.
            decor.draw(canvas);
            return condition.getAsBoolean();
        });
    }
}
