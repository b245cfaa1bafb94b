/*
 * Drives the vehicle list screen reached from the home screen's 查车 entry: tab counts, rows per
 * tab, search, the agent tree, and what each row action starts or refuses. Currency holds static
 * state that screens share: login data, the location list, the chosen vehicle and the current id.
 * reset clears that state and the fragment's static instance, so tests do not leak into one
 * another. The helpers read the screen back. rows collects terminal numbers from the
 * RecyclerView's laid-out children, tabs reads the four tab labels, and settle runs 300 ms of
 * queued main-looper work before anything is read.
 */
package com.sytetor.anbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.view.VehicleListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The vehicle list (tabs, search, agent tree, per-vehicle actions and refusals).
 */
@Config(qualifiers = "w400dp-h1600dp")      // 所有行都能排版出来
public class VehicleListTest extends AppTestBase {

    @Before
    public void reset() {
        // Static fields outlive an activity, so without this reset a previous login or selection
        // would carry into the next test.
        Currency.myLoginDataBean = null;
        Currency.myLocationList.clear();
        Currency.myLocationListBean = null;
        Currency.VEH_SAVE_STATUTE = false;
        VehicleListFragment.instance = null;
    }

    @Test
    public void openListAndActOnVehicle() {
        Activity list = openList(openHome("demo"));
        // The list opens on the online tab, so the test switches to the whole tab to see all six
        // vehicles.
        list.findViewById(R.id.veh_list_whole).performClick();
        assertEquals(Arrays.asList("T1001", "T1002", "T1003", "T1004", "T1005", "T1006"), rows(list));

        row(list, "T1001").findViewById(R.id.veh_item_text_information).performClick();
        assertEquals(TrackInfoListActivity.class.getName(), started(list));
        // Information and track both open TrackInfoListActivity. This flag tells the two apart: 0
        // for information, 1 for track.
        assertEquals(0, Currency.INFO_TRACK_LIST);
        assertEquals("T1001", Currency.myLocationListBean.getTerminalID());
        row(list, "T1001").findViewById(R.id.veh_item_text_track).performClick();
        assertEquals(TrackInfoListActivity.class.getName(), started(list));
        assertEquals(1, Currency.INFO_TRACK_LIST);
        row(list, "T1002").findViewById(R.id.veh_item_text_find).performClick();
        assertEquals(FindLocationActivity.class.getName(), started(list));
        assertEquals("T1002", Currency.myLocationListBean.getTerminalID());
        row(list, "T1004").findViewById(R.id.veh_item_text_manage).performClick();
        assertEquals(ManagementActivity.class.getName(), started(list));
        assertEquals("T1004", Currency.myLocationListBean.getTerminalID());
    }

    @Test
    public void tabsBucketByStateAndPosition() {
        Activity list = openList(openHome("demo"));
        // 打开后停在在线页; 无位置或状态3算未激活, 状态2/4为离线
        assertEquals(Arrays.asList("全部(6)", "在线(2)", "离线(2)", "未激活(2)"), tabs(list));
        assertEquals(Arrays.asList("T1001", "T1005"), rows(list));
        list.findViewById(R.id.veh_list_offline).performClick();
        assertEquals(Arrays.asList("T1002", "T1004"), rows(list));
        list.findViewById(R.id.veh_list_noactive).performClick();
        assertEquals(Arrays.asList("T1003", "T1006"), rows(list));
        assertEquals("未激活", ((TextView) row(list, "T1003").findViewById(R.id.veh_item_text_statue)).getText());
        // T1006 sits under 未激活 while its label reads 离线, so the tab follows the no-position rule
        // and the label follows the state.
        assertEquals("离线", ((TextView) row(list, "T1006").findViewById(R.id.veh_item_text_statue)).getText());
    }

    @Test
    public void searchFiltersShownTab() {
        Activity list = openList(openHome("demo"));
        // A lowercase query still matches T1001 and T1005, and it only filters the tab on screen.
        search(list, "t100");                                      // 只搜当前(在线)页, 不分大小写
        assertEquals(Arrays.asList("T1001", "T1005"), rows(list));
        list.findViewById(R.id.veh_list_whole).performClick();     // 换页后显示该页全部
        assertEquals(6, rows(list).size());
        search(list, "鄂a1");
        assertEquals(Arrays.asList("T1001"), rows(list));
        search(list, "未激活");                                    // 无车牌按昵称
        assertEquals(Arrays.asList("T1003"), rows(list));
        // A vehicle with a plate is not matched by its nickname, so nothing is shown.
        search(list, "张三");                                      // 有车牌时不按昵称
        assertEquals(new ArrayList<String>(), rows(list));
        // An empty query restores the whole tab.
        search(list, "");
        assertEquals(6, rows(list).size());
    }

    @Test
    public void refusedVehiclesToastAndStartNothing() {
        Activity list = openList(openHome("demo"));
        row(list, "T1005").findViewById(R.id.veh_item_text_find).performClick();
        assertEquals("设备已到期", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.veh_list_noactive).performClick();
        row(list, "T1003").findViewById(R.id.veh_item_text_information).performClick();
        assertEquals("设备未激活", ShadowToast.getTextOfLatestToast());
        row(list, "T1006").findViewById(R.id.veh_item_text_track).performClick();
        assertEquals("设备未定位", ShadowToast.getTextOfLatestToast());
        // Tapping the row itself starts no activity, so started returns null.
        row(list, "T1006").performClick();
        assertNull(started(list));
    }

    @Test
    public void leafAgentLoadsItsVehicles() {
        Activity list = openList(openHome("demo"));
        TextView selected = list.findViewById(R.id.text_agent_select);
        ListView tree = list.findViewById(R.id.listView_tree);
        // The tree is ready once it shows seven entries. Clicking a non-leaf collapses it to six.
        waitFor(() -> tree.getCount() == 7);
        assertEquals("demo", selected.getText().toString());
        node(list, "agent2");                                      // 非叶子: 只改选择并收起
        assertEquals("agent2", selected.getText().toString());
        assertEquals(6, tree.getCount());
        // Still the logged-in account's id; a non-leaf click loads nothing.
        assertEquals(2, Currency.CURRENTID);                       // 仍是登录账号, 未载入
        assertEquals("全部(6)", tabs(list).get(0));
        node(list, "user");                                        // 叶子: 载入其车辆
        waitFor(() -> tabs(list).get(0).equals("全部(1)"));
        assertEquals(Arrays.asList("T1001"), rows(list));
        assertEquals(6, Currency.CURRENTID);
        // Clicking the selection label reopens the panel, so the next node can be clicked without
        // loading anything.
        selected.performClick();                                   // 面板放下, 不载入
        node(list, "user2");
        // user2's single vehicle is offline, so the offline label reaching 1 signals that loading
        // has finished.
        waitFor(() -> tabs(list).get(2).equals("离线(1)"));
        assertEquals(7, Currency.CURRENTID);
        list.findViewById(R.id.veh_list_offline).performClick();
        assertEquals(Arrays.asList("T1002"), rows(list));
        assertEquals(Arrays.asList("全部(1)", "在线(0)", "离线(1)", "未激活(0)"), tabs(list));
    }

    @Test
    public void ownerHasNoAgentTree() {
        Activity list = openList(openHome("user"));
        assertEquals(View.GONE, list.findViewById(R.id.lin_veh_agent).getVisibility());
        assertEquals(Arrays.asList("全部(1)", "在线(1)", "离线(0)", "未激活(0)"), tabs(list));
    }

    private Activity openList(Activity home) {
        click(home, "查车");
        // follow returns the activity that the 查车 click started; settle then lets its data reach
        // the list.
        Activity list = follow(home);
        settle();
        return list;
    }

    private static void search(Activity list, String query) {
        ((SearchView) list.findViewById(R.id.veh_searchview)).setQuery(query, false);
        settle();
    }

    private static void node(Activity list, String name) {
        ListView tree = list.findViewById(R.id.listView_tree);
        settle();
        View item = find(tree, name);
        // find returns the label view, so the helper climbs to the tree's direct child. That is
        // the row performItemClick and getPositionForView expect.
        while (item.getParent() != tree) {
            item = (View) item.getParent();
        }
        tree.performItemClick(item, tree.getPositionForView(item), 0);
        settle();
    }

    private static List<String> tabs(Activity list) {
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.veh_list_whole, R.id.veh_list_online, R.id.veh_list_offline, R.id.veh_list_noactive}) {
            texts.add(text(list, id));
        }
        return texts;
    }

    /** 列表显示的终端号 */
    private static List<String> rows(Activity list) {
        // Only laid-out children are read, which is why the class asks for a tall screen.
        settle();
        RecyclerView recycler = list.findViewById(R.id.veh_recycle);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            ids.add(text(recycler.getChildAt(i), R.id.veh_item_text_imei));
        }
        return ids;
    }

    private static View row(Activity list, String terminal) {
        RecyclerView recycler = list.findViewById(R.id.veh_recycle);
        // The child index equals the terminal's place in rows, since both walk the same children
        // in order.
        return recycler.getChildAt(rows(list).indexOf(terminal));
    }

    private static void settle() {
        // Advances the main looper by 300 ms, so posted UI work and short delays run before the
        // test reads the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
