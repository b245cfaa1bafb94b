package com.sytetor.anbattery;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.sytetor.anbattery.order.ResponseCallback;
import com.sytetor.anbattery.util.Currency;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.BackendServer;

/**
 * Starts the backend stand-in on a free loopback port for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;

    @Before
    public void startServer() throws java.io.IOException {
        server = BackendServer.start(0);
        Currency.BASE_URL = server.url();
        Currency.VERSION_URL = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (HTTP callbacks arrive on it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for this many milliseconds of real time. */
    protected static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The activity that a screen started last, as the platform would create it. */
    protected static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {     // 权限请求等
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("no activity started from " + from);
        }
        return (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs in through the login screen and returns the home screen. */
    protected static FunctionActivity login(String name, String pwd) {
        MainActivity login = launch(MainActivity.class);
        setText(login, R.id.edit_username, name);
        setText(login, R.id.edit_pass, pwd);
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        return (FunctionActivity) follow(login);
    }

    /** Logs in with password 123456 and waits for the home screen's vehicle list. */
    protected static FunctionActivity openHome(String name) {
        Currency.myLocationList.clear();
        FunctionActivity home = login(name, "123456");
        waitFor(() -> !Currency.myLocationList.isEmpty());
        return home;
    }

    /** The first TextView under v showing exactly this text, or null. */
    protected static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Clicks the view showing exactly this text (or its nearest clickable parent), then idles the main looper. */
    protected static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the TextView with this id under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id on the screen. */
    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Types the value into the EditText with this id. */
    protected static void setText(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Presses the back key. */
    protected static void back(Activity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The next intent the activity started, skipping permission requests; null if none. */
    protected static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
            i = shadowOf(a).getNextStartedActivity();
        }
        return i;
    }

    /** The class name of the next screen the activity started (see next), or null. */
    protected static String started(Activity a) {
        Intent i = next(a);
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Makes the request and returns what its callback got; fails on FailCallBack. */
    protected static Object call(Consumer<ResponseCallback> request) {
        Object[] got = new Object[1];
        request.accept(new ResponseCallback() {
            public void TaskCallBack(Object o) { got[0] = o; }
            public void FailCallBack(Object o) { got[0] = new AssertionError(o); }
        });
        waitFor(() -> got[0] != null);
        assertFalse(String.valueOf(got[0]), got[0] instanceof AssertionError);
        return got[0];
    }

    /** What the backend stand-in holds in this field of its private store, as a copy. */
    protected JsonArray held(String field) {
        try {
            Field s = BackendServer.class.getDeclaredField("store");
            s.setAccessible(true);
            Object store = s.get(server);
            Field f = store.getClass().getDeclaredField(field);
            f.setAccessible(true);
            synchronized (store) {
                return ((JsonArray) f.get(store)).deepCopy();
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
