/*
 * Checks the car list screen: the user tree, the car rows with their status, the online and
 * offline filters, the search box and picking a car. The helpers open the list and wait until both
 * the tree and the car list have adapters, after which each row is read as a map by key. Picking a
 * car either finishes the list with a result the main screen uses as its current car or, when the
 * list was opened from the map, starts the map for that car.
 */
package com.example.sunstar;

import static com.example.sunstar.PageCarOBDActivityTest.nextStarted;
import static com.example.sunstar.PageCarOBDActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.zhy.tree.bean.Node;

import appserver.AppServer;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The car list, from the main screen's 车辆列表 entry and from the map's top-right button. */
public class PageCarListActivityTest extends DeviceTest {

    /** The car list that the main screen's 车辆列表 opens, once it shows the login's users and cars. */
    static PageCarListActivity openCarList(TabMainPageActivity main) throws Exception {
        main.findViewById(R.id.page1_button2).performClick();
        // Returns only after shown, so callers can read both lists at once.
        return shown(Robolectric.buildActivity(PageCarListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get());
    }

    static PageCarListActivity shown(PageCarListActivity list) throws Exception {
        // Both adapters are set when their data arrives, so waiting for both covers both loads.
        waitFor(() -> tree(list).getAdapter() != null && cars(list).getAdapter() != null);
        return list;
    }

    static ListView tree(Activity list) {
        return (ListView) list.findViewById(R.id.id_tree);
    }

    static ListView cars(Activity list) {
        return (ListView) list.findViewById(R.id.carlistView);
    }

    /** The value of key in the car list's row. */
    static Object row(Activity list, int position, String key) {
        // Each car row is a map; the keys read here are sts, CarName, imei and name.
        return ((Map<?, ?>) cars(list).getAdapter().getItem(position)).get(key);
    }

    @Test
    public void listShowsTheUserTreeAndCarsAndFiltersOnlineAndOffline() throws Exception {
        PageCarListActivity list = openCarList(TabMainPageActivityTest.openMainScreen());
        assertEquals("深圳测试车队", text(list, R.id.tv_current_user));
        // Two tree nodes: the login's own user and the sub-user under it.
        assertEquals(2, tree(list).getAdapter().getCount());
        assertEquals("南山分队", ((Node) tree(list).getAdapter().getItem(1)).getName());
        assertEquals(3, cars(list).getAdapter().getCount());
        assertEquals("静止", row(list, 0, "sts"));
        assertEquals("离线", row(list, 1, "sts"));
        // The third car is expired and has no plate, so its name shows the empty-plate text.
        assertEquals("过期", row(list, 2, "sts"));
        assertEquals("车牌号为空", row(list, 2, "CarName"));
        assertEquals("全部(3)", text(list, R.id.car_all));
        // Of the 3 cars, the static one and the expired one count as online (2) and only the
        // offline one as offline (1).
        assertEquals("在线(2)", text(list, R.id.car_online));
        assertEquals("离线(1)", text(list, R.id.car_outline));

        list.findViewById(R.id.car_outline).performClick();
        // A filter reloads the rows, so the new count is awaited rather than read at once.
        waitFor(() -> cars(list).getAdapter().getCount() == 1);
        assertEquals("868120145233002", row(list, 0, "imei"));
        list.findViewById(R.id.car_online).performClick();
        waitFor(() -> cars(list).getAdapter().getCount() == 2);
        assertEquals("868120145233003", row(list, 1, "imei"));
    }

    @Test
    public void carWhoseLocationTimeDoesNotParseEndsTheListWithAMessage() throws Exception {
        PageCarListActivity list = openCarList(TabMainPageActivityTest.openMainScreen());
        // A location time of the text null cannot be parsed; listing stops at that car, leaving
        // only the car before it.
        AppServer.data.getJSONObject("positions").getJSONObject("868120145233002").put("stsTime", "null");
        list.findViewById(R.id.car_all).performClick();
        waitFor(() -> "车辆列表数据有问题!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, cars(list).getCount());
    }

    @Test
    public void searchFiltersTheListedCarsByNamePlateOrImei() throws Exception {
        PageCarListActivity list = openCarList(TabMainPageActivityTest.openMainScreen());
        EditText search = (EditText) list.findViewById(R.id.SearchEditText);
        search.setText("233002");
        // The send action runs the search; 233002 matches only the second car's IMEI.
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(1, cars(list).getAdapter().getCount());
        assertEquals("粤B67890", row(list, 0, "name"));
        // An empty query brings all three cars back.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(3, cars(list).getAdapter().getCount());
    }

    @Test
    public void expiredCarAsksForRenewalAndAnotherBecomesTheCurrentCar() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        PageCarListActivity list = openCarList(main);
        // Clicking the expired car shows a message naming its IMEI and keeps the list open.
        cars(list).performItemClick(null, 2, 2);
        assertTrue(DeviceTest.message().contains("868120145233003"));
        assertFalse(list.isFinishing());

        cars(list).performItemClick(null, 1, 1);
        assertTrue(list.isFinishing());
        // The list's result is handed back by hand to switch the main screen's current car.
        shadowOf(main).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("当前车辆:粤B67890", text(main, R.id.textCarnumber));
    }

    @Test
    public void userPickedInTheTreeShowsItsCarsAndARowOpensTheMap() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        PageMapActivity map = PageMapActivityTest.open(PageMapActivityTest.mapOf(main));
        // From the map, the top-right button closes the map and opens the list.
        map.findViewById(R.id.button_update_page_alarm).performClick();
        assertTrue(map.isFinishing());
        PageCarListActivity list = shown(Robolectric.buildActivity(PageCarListActivity.class,
                shadowOf(map).getNextStartedActivity()).setup().get());

        // Picking the sub-user node shows that user's name and narrows the rows to its one car.
        tree(list).performItemClick(null, 1, 1);
        waitFor(() -> cars(list).getAdapter().getCount() == 1);
        assertEquals("南山分队", text(list, R.id.tv_current_user));
        assertEquals("868120145233004", row(list, 0, "imei"));

        cars(list).performItemClick(null, 0, 0);
        Intent opened = nextStarted(list);
        // The map intent carries the car's status JSON under ret, which again wraps it under ret.
        assertEquals("868120145233004", new JSONObject(opened.getStringExtra("ret")).getJSONObject("ret").getString("imei"));
        assertEquals("粤B13579", text(PageMapActivityTest.open(opened), R.id.textView01));
        // Opening the map for the car updates the main screen's current car once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前车辆:粤B13579", text(main, R.id.textCarnumber));
    }
}
