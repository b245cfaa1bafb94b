/*
 * Robolectric tests of the battery charge feature, each driving the real app against a backend the
 * base class starts on a free port. chargeList logs in, taps the charge entry and builds
 * QuantityDisplayActivity from the intent the home screen started. rows waits until the screen's
 * RecyclerView holds a given count and is laid out, and row picks a child by its terminal text.
 * RxJava's computation scheduler is replaced by a TestScheduler, so the periodic refresh fires
 * only when a test advances it. backendWith starts extra backends whose seed changes one battery's
 * temperature, so a reload shows in the UI; all of them are stopped after each test.
 */
package com.sytetor.anbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.view.ElectricQuantityDisplayFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** Battery charge, inline for 0-1 vehicle, list screen for 2+, detail and temperatures. */
@Config(qualifiers = "h1000dp")                                      // every row on screen
public class BatteryTest extends AppTestBase {
    /**
     * This is the toast text shown when a vehicle's battery details cannot be opened, compared
     * against ShadowToast's latest toast.
     */
    private static final String NONE = "暂无电池详细信息";
    /**
     * Its virtual time moves only on advanceTimeBy, so refresh timing in these tests is exact and
     * does not depend on real seconds.
     */
    private final TestScheduler clock = new TestScheduler();        // drives the 30 s refresh
    /**
     * These are the backends started by backendWith, kept so stopOthers can stop them and free
     * their ports.
     */
    private final List<BackendServer> others = new ArrayList<>();

    @Before
    public void reset() {
        // Any code asking RxJava for the computation scheduler gets clock instead, so interval
        // timers created there run on virtual time.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        // Currency fields are static and outlive a test in the same JVM, so the vehicle list and
        // current vehicle from an earlier test are cleared here.
        Currency.myLocationList.clear();
        Currency.myLocationListBean = null;
    }

    @After
    public void stopOthers() {
        // Restoring the hooks gives later tests the real computation scheduler again.
        RxJavaHooks.reset();
        others.forEach(BackendServer::stop);
    }

    @Test
    public void chargeListOpensDetailAndTemperatures() {
        QuantityDisplayActivity screen = chargeList("agent").get();    // T1001, T1002 (T1003 has no battery)
        // rows waits for exactly two items, so if the battery-less T1003 were listed the wait
        // would time out.
        RecyclerView list = rows(screen, 2);
        View t1001 = row(list, "T1001");
        assertEquals("85%", text(t1001, R.id.quantity_progress_temps));
        assertEquals("电压：26.8V", text(t1001, R.id.text_quality_vol));
        assertEquals(View.VISIBLE, t1001.findViewById(R.id.quantity_statue_img).getVisibility());
        assertEquals(View.GONE, row(list, "T1002").findViewById(R.id.quantity_statue_img).getVisibility());
        t1001.performClick();
        // follow builds the activity that the row click started, as a fresh screen.
        Activity detail = follow(screen);
        RecyclerView groups = rows(detail, 8);
        View first = groups.getChildAt(0);
        // The four fields of the first group are joined with spaces, so a single assertion checks
        // number, voltage, temperature and charge together.
        assertEquals("电池1 3.35V 28.5℃ 85%", text(first, R.id.text_detail_num) + " " + text(first, R.id.text_detail_vol)
                + " " + text(first, R.id.text_detail_tem) + " " + text(first, R.id.text_detail_quantity));
        first.performClick();
        // Tapping a group opens the temperature screen, whose list must show four sensors; the
        // fourth row, index 3, is checked.
        RecyclerView temps = rows(follow(detail), 4);
        assertEquals("温度传感器4 温度:27.8℃", text(temps.getChildAt(3), R.id.text_temp_name) + " "
                + text(temps.getChildAt(3), R.id.text_temp_num));
    }

    @Test
    public void oneVehicleShowsInlineTwoOpenTheListScreen() {
        FunctionActivity home = openHome("user");                       // one vehicle: T1001, role 3
        click(home, "电量查询");
        // The wait covers both the fragment being attached and its temperature text being filled,
        // because the charge arrives over HTTP after the fragment appears.
        waitFor(() -> inline(home) != null && text(inline(home).getView(), R.id.elect_progress_temp).length() > 0);
        View frag = inline(home).getView();
        assertEquals("28.5°C     26.8V", text(frag, R.id.elect_progress_temp));
        assertEquals(View.VISIBLE, frag.findViewById(R.id.elec_statue_img).getVisibility());
        frag.findViewById(R.id.relative_quantity).performClick();       // owners get no details
        assertEquals(NONE, ShadowToast.getTextOfLatestToast());
        // No started intent proves the refused tap opened nothing, in addition to showing the
        // toast.
        assertNull(next(home));
        // Changing BASE_URL only redirects later requests. The fragment already on screen keeps
        // its data until the sync tap reloads it.
        Currency.BASE_URL = backendWith("T1001", 40);                   // sync "BMS OK" reloads the charge
        frag.findViewById(R.id.text_sy).performClick();
        // The seeded 40 comes back formatted with one decimal, next to the unchanged voltage.
        waitFor(() -> text(frag, R.id.elect_progress_temp).equals("40.0°C     26.8V"));

        FunctionActivity home3 = openHome("user3");                     // two vehicles
        click(home3, "电量查询");
        // With two vehicles the home screen starts the list screen instead of attaching the inline
        // fragment, which the next line confirms.
        assertEquals(QuantityDisplayActivity.class.getName(), next(home3).getComponent().getClassName());
        assertNull(inline(home3));
    }

    @Test
    public void searchFiltersByTerminalIdIgnoringCase() {
        QuantityDisplayActivity screen = chargeList("agent2").get();    // T1004, T1005, T1006
        RecyclerView list = rows(screen, 3);
        SearchView search = screen.findViewById(R.id.quality_searchview);
        // Passing false does not submit the query; filtering follows from the text change alone.
        search.setQuery("1006", false);
        // "1006" matching T1006 shows the match is on part of the terminal ID.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && row(list, "T1006") != null);
        // Lower-case "t1004" still finds T1004, so case is ignored.
        search.setQuery("t1004", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && row(list, "T1004") != null);
        search.setQuery("T2", false);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // Clearing the query must bring all three rows back.
        search.setQuery("", false);
        rows(screen, 3);
    }

    @Test
    public void detailNeedsGroupVoltagesAndAnAgentRole() {
        QuantityDisplayActivity screen = chargeList("agent2").get();
        RecyclerView list = rows(screen, 3);
        row(list, "T1006").performClick();                              // no group voltages
        assertEquals(NONE, ShadowToast.getTextOfLatestToast());
        assertNull(next(screen));
        row(list, "T1004").performClick();
        // T1004 has group voltages and the agent role is allowed, so the detail screen starts.
        assertEquals(QuantityDetalActivity.class.getName(), next(screen).getComponent().getClassName());

        // The same terminal seen by a role 3 account is refused with the same toast.
        QuantityDisplayActivity owners = chargeList("user3").get();     // role 3
        row(rows(owners, 2), "T1004").performClick();
        assertEquals(NONE, ShadowToast.getTextOfLatestToast());
        assertNull(next(owners));
    }

    @Test
    public void refreshWhileVisibleAndSyncReloadTheList() throws Exception {
        ActivityController<QuantityDisplayActivity> c = chargeList("user3");   // T1004 (offline), T1006
        RecyclerView list = rows(c.get(), 2);
        // The new backend is set before pausing, so any reload that runs afterwards fetches
        // temperature 40.
        Currency.BASE_URL = backendWith("T1004", 40);
        c.pause();
        // Thirty virtual seconds would be one refresh period if the timer were running.
        clock.advanceTimeBy(30, TimeUnit.SECONDS);                      // no refresh while paused
        assertEquals(2, c.get().dataList.size());
        c.resume();
        clock.advanceTimeBy(60, TimeUnit.SECONDS);                      // two reloads that overlap
        waitFor(() -> temperature(list, "T1004").equals("温度：40.0°C "));
        // Half a second of real time lets the second overlapping reply arrive before the size
        // check below.
        pause(500);
        assertEquals(2, c.get().dataList.size());                      // each reply replaces the list

        ((SearchView) c.get().findViewById(R.id.quality_searchview)).setQuery("1004", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        Currency.BASE_URL = backendWith("T1004", 41);                   // reply "timeout": still reloads, filter kept
        // This taps the row's own sync control, not the row.
        row(list, "T1004").findViewById(R.id.relative_sy).performClick();
        // The tap records the tapped row's battery as Currency.myBatteryBeanData before any reply
        // comes back.
        assertEquals("T1004", Currency.myBatteryBeanData.getTerminalID());
        waitFor(() -> temperature(list, "T1004").equals("温度：41.0°C "));
        assertEquals(1, list.getAdapter().getItemCount());

        // Starting and then stopping a backend yields a loopback url with nothing listening, so
        // the sync request fails to connect.
        BackendServer dead = BackendServer.start(0);                    // no reply at all: still reloads
        dead.stop();
        Currency.BASE_URL = dead.url();
        row(list, "T1004").findViewById(R.id.relative_sy).performClick();
        // Switching BASE_URL right after the click lets the reload that follows the failed sync
        // reach a live backend serving 42.
        Currency.BASE_URL = backendWith("T1004", 42);
        waitFor(() -> temperature(list, "T1004").equals("温度：42.0°C "));
    }

    private ActivityController<QuantityDisplayActivity> chargeList(String name) {
        FunctionActivity home = openHome(name);
        click(home, "电量查询");
        // next skips permission-request intents. setup runs create, start and resume, and the
        // controller is returned so tests can pause and resume the screen.
        return Robolectric.buildActivity(QuantityDisplayActivity.class, next(home)).setup();
    }

    private static ElectricQuantityDisplayFragment inline(FunctionActivity home) {
        // The inline charge fragment sits in the func_relative container. Any other fragment
        // there, or none, yields null.
        Object f = home.getSupportFragmentManager().findFragmentById(R.id.func_relative);
        return f instanceof ElectricQuantityDisplayFragment ? (ElectricQuantityDisplayFragment) f : null;
    }

    /** The screen's list once it shows n items. */
    private static RecyclerView rows(Activity screen, int n) {
        // This takes the first RecyclerView found in a depth-first walk of the whole window.
        RecyclerView list = findList(screen.getWindow().getDecorView());
        // Waiting also for no pending layout and at least one child makes getChildAt and row
        // lookups see real rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n
                && !list.isLayoutRequested() && list.getChildCount() > 0);
        return list;
    }

    /**
     * This is a depth-first search that returns the first RecyclerView met, or null when the tree
     * holds none.
     */
    private static RecyclerView findList(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findList(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static View row(RecyclerView list, String terminal) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The match is on the exact terminal text. Only children currently laid out are
            // searched, which is why the tall screen qualifier matters.
            if (text(list.getChildAt(i), R.id.text_quality_name).equals(terminal)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String temperature(RecyclerView list, String terminal) {
        View row = row(list, terminal);
        // An empty string for a missing row lets waitFor's equals check keep polling instead of
        // throwing.
        return row == null ? "" : text(row, R.id.text_quality_temperature);
    }

    /** Another backend whose seed gives the battery another temperature; returns its url. */
    private String backendWith(String terminal, double temperature) {
        try {
            // The seed path is relative to the test's working directory.
            JsonObject seed = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")),
                    StandardCharsets.UTF_8), JsonObject.class);
            for (JsonElement b : seed.getAsJsonArray("batteries")) {
                // Every battery entry with this terminal ID gets the new temperature; all other
                // entries are written back unchanged.
                if (b.getAsJsonObject().get("terminalID").getAsString().equals(terminal)) {
                    b.getAsJsonObject().addProperty("temperature", temperature);
                }
            }
            File file = File.createTempFile("seed", ".json");
            // The temporary seed file is removed when the JVM exits.
            file.deleteOnExit();
            Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
            // Port 0 picks a free port. The returned url is what the tests assign to
            // Currency.BASE_URL.
            BackendServer other = BackendServer.start(0, file.getPath());
            others.add(other);
            return other.url();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
