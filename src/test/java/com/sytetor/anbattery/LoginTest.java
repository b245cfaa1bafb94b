/*
 * Drives the login flow against the test backend held by the base class. The splash screen chooses
 * between the guide, the login screen and an automatic login, and the login screen checks its
 * fields, shows a loading dialog, sends the credentials and opens FunctionActivity. The login
 * state in Currency is static and outlives a single test, so it is cleared before each one; the
 * assertions read it after every login. The helpers write and read the shared preferences
 * directly, so a test can seed a remembered account or check what the app saved.
 */
package com.sytetor.anbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.SharePreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1 and 2: the splash with guide and auto-login, and the login screen.
 */
public class LoginTest extends AppTestBase {

    /**
     * Without this, a bean left by an earlier test would break the assertNull check after the
     * first splash launch, and the id checks would read stale data.
     */
    @Before
    public void resetLogin() {
        Currency.myLoginDataBean = null;
        Currency.LOGIN_PASS = "";
    }

    @Test
    public void splashFirstRunOpensGuideWhichLeadsToLogin() {
        Activity splash = launch(WelcomePageActivity.class);
        waitFor(splash::isFinishing);
        Activity guide = follow(splash);
        assertTrue(guide instanceof GuideActivitys);
        // On a first run nothing is stored under this key, so the default true is what comes back;
        // clicking enter must then store false.
        assertTrue(prefs().getBoolean(Currency.SAVE_LOGIN_TIMES, true));
        guide.findViewById(R.id.guide_enter).performClick();
        assertFalse(prefs().getBoolean(Currency.SAVE_LOGIN_TIMES, true));   // 记下已看过引导
        assertTrue(guide.isFinishing());
        // MainActivity is the login screen in this app, so the guide hands over to login rather
        // than to the home screen.
        assertTrue(follow(guide) instanceof MainActivity);
    }

    @Test
    public void loginWithNameAndPasswordOpensHomeAndRemembersAccount() {
        MainActivity login = launch(MainActivity.class);
        type(login, "user", "123456");
        login.findViewById(R.id.checkbox_rempass).performClick();
        login.findViewById(R.id.login_button).performClick();
        // The loading dialog must be showing right after the click, before the reply arrives. It
        // is checked again once the page finishes, which proves it was dismissed.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(login::isFinishing);
        assertFalse(loading.isShowing());
        assertEquals(FunctionActivity.class.getName(), started(login));
        // The backend fixture gives account user the id 6, while the demo account in the demo-link
        // test gets 2.
        assertEquals(6, Currency.myLoginDataBean.getData().getId());
        assertEquals("123456", Currency.LOGIN_PASS);
        // The server's logged-in names show that the request really reached the backend.
        assertTrue(server.loggedIn().contains("user"));
        // The remember box was ticked before logging in, so name, password and the check flag must
        // be saved under these keys.
        assertEquals("user", prefs().getString("name", null));
        assertEquals("123456", prefs().getString("password", null));
        assertTrue(prefs().getBoolean("check", false));
        // 再次打开登录页: 记住的账号已填好
        MainActivity again = launch(MainActivity.class);
        // A fresh login page must fill both fields and tick the box from the saved values.
        assertEquals("user", text(again, R.id.edit_username));
        assertEquals("123456", text(again, R.id.edit_pass));
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_rempass)).isChecked());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        MainActivity login = launch(MainActivity.class);
        // toa_jc is the empty-field toast; the whitespace-only attempt and the blank-password
        // attempt must both produce it.
        String empty = login.getString(R.string.toa_jc);
        // 空格与换行被过滤, 只输入空格仍算空
        ((EditText) login.findViewById(R.id.edit_username)).append(" ");
        ((EditText) login.findViewById(R.id.edit_pass)).append("\n");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(empty, ShadowToast.getTextOfLatestToast());
        type(login, "user", "");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(empty, ShadowToast.getTextOfLatestToast());
        // The loading dialog appears only once a request starts, so having no dialog proves that
        // neither empty attempt sent anything.
        assertNull(ShadowDialog.getLatestDialog());              // 没有发出请求

        // 654321 is the wrong password. The test waits for the login_yhmmcw failure toast, because
        // the reply arrives asynchronously.
        type(login, "user", "654321");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> login.getString(R.string.login_yhmmcw).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(started(login));
        // On failure the page stays open and nothing is started. The dialog from this attempt is
        // dismissed, the backend records no login and no account is saved.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.loggedIn().isEmpty());
        assertNull(prefs().getString("name", null));
        // 改对密码后同一页面可再次登录
        type(login, "user", "123456");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        assertEquals(FunctionActivity.class.getName(), started(login));
    }

    @Test
    public void demoLinkLogsInAndUncheckedRememberClearsSavedAccount() {
        // Seeds a remembered account and its check flag, so the login page opens with the box
        // ticked.
        save("user", "123456");
        SharePreferenceHelper.putBooleanValue(RuntimeEnvironment.getApplication(), "check", true);
        MainActivity login = launch(MainActivity.class);
        CheckBox remember = login.findViewById(R.id.checkbox_rempass);
        assertTrue(remember.isChecked());
        // Unticking the box before logging in means a successful login must overwrite the saved
        // account.
        remember.performClick();
        // The demo link logs in as the demo account (id 2) without reading the fields.
        login.findViewById(R.id.text_expres).performClick();
        waitFor(login::isFinishing);
        assertEquals(FunctionActivity.class.getName(), started(login));
        assertEquals(2, Currency.myLoginDataBean.getData().getId());
        assertEquals("123456", Currency.LOGIN_PASS);
        assertTrue(server.loggedIn().contains("demo"));
        // The saved values become empty strings and false rather than being removed, so null
        // defaults are never returned here.
        assertEquals("", prefs().getString("name", null));
        assertEquals("", prefs().getString("password", null));
        assertFalse(prefs().getBoolean("check", true));
    }

    @Test
    public void splashLogsInWithSavedAccountOrFallsBackToLogin() {
        // Marks the guide as already seen, so the splash goes straight to deciding between login
        // and auto-login.
        SharePreferenceHelper.putBooleanValue(RuntimeEnvironment.getApplication(), Currency.SAVE_LOGIN_TIMES, false);
        // 没有保存账号: 直接去登录页, 不发请求
        assertEquals(MainActivity.class.getName(), splashNext());
        assertNull(Currency.myLoginDataBean);
        // 保存的密码已失效
        save("user", "654321");
        // A saved password the backend rejects falls back to the login page without logging anyone
        // in.
        assertEquals(MainActivity.class.getName(), splashNext());
        assertTrue(server.loggedIn().isEmpty());
        // 保存的账号有效: 自动登录进主页
        save("user", "123456");
        assertEquals(FunctionActivity.class.getName(), splashNext());
        assertEquals(6, Currency.myLoginDataBean.getData().getId());
        assertEquals("123456", Currency.LOGIN_PASS);
        assertTrue(server.loggedIn().contains("user"));
        // 启动页在一秒延迟内被切到后台: 回来后照常跳转
        ActivityController<WelcomePageActivity> hidden = Robolectric.buildActivity(WelcomePageActivity.class).setup();
        // The controller is built by hand so the test can drive the lifecycle itself. It hides the
        // UI and stops the splash during its delay, then restarts it; the navigation must still
        // happen after the return.
        hidden.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        hidden.pause().stop();
        // 1500 ms is longer than the one-second delay, so the delay has run out while the activity
        // was stopped.
        pause(1500);
        hidden.restart().resume();
        waitFor(hidden.get()::isFinishing);
        assertEquals(FunctionActivity.class.getName(), started(hidden.get()));
        // 后台不可达
        server.stop();
        // With the backend stopped, the auto-login request fails and the splash must fall back to
        // the login page.
        assertEquals(MainActivity.class.getName(), splashNext());
    }

    private String splashNext() {
        Activity splash = launch(WelcomePageActivity.class);
        waitFor(splash::isFinishing);
        // Asking started() a second time must give null, so a splash that starts two screens fails
        // the test.
        String next = started(splash);
        assertNull(started(splash));                              // 只跳转一次
        return next;
    }

    /**
     * Both fields are overwritten, so any text left from an earlier attempt on the same page is
     * replaced.
     */
    private static void type(Activity a, String name, String pwd) {
        setText(a, R.id.edit_username, name);
        setText(a, R.id.edit_pass, pwd);
    }

    /**
     * Writes the keys the login page reads for a remembered account, without going through the UI.
     */
    private static void save(String name, String pwd) {
        SharePreferenceHelper.putStringValue(RuntimeEnvironment.getApplication(), "name", name);
        SharePreferenceHelper.putStringValue(RuntimeEnvironment.getApplication(), "password", pwd);
    }

    private static SharedPreferences prefs() {
        // This is the same preferences store the app uses through SharePreferenceHelper, so the
        // checks see exactly what the app wrote.
        return SharePreferenceHelper.getSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
