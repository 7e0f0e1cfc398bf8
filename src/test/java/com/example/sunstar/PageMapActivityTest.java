/*
 * Opens PageMapActivity from the main screen's page1_button1 and checks the current car's status
 * lines, the overlays on its BaiduMap and the address lookup. It also checks the later poll, car
 * switching by marker and arrows, route planning, and the buttons that leave the map. mapOf
 * returns the intent the entry starts, and open builds the screen from it without resuming. Tests
 * that need the poll use setup and pause the controller at the end. Some tests edit AppServer.data
 * before opening the map so that it gets broken, incomplete or moving positions.
 */
package com.example.sunstar;

import static com.example.sunstar.PageCarOBDActivityTest.nextStarted;
import static com.example.sunstar.PageCarOBDActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;

import appserver.AppServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The map of a car, from the main screen's 车辆地图 entry. */
public class PageMapActivityTest extends DeviceTest {

    /** The intent of the map that the main screen's 车辆地图 opens for its current car. */
    static Intent mapOf(TabMainPageActivity main) throws Exception {
        // The click starts the map for whatever car the main screen currently shows; nextStarted
        // returns the intent of that start.
        main.findViewById(R.id.page1_button1).performClick();
        return nextStarted(main);
    }

    /** The map created but not resumed: its 10 s poll, which onResume starts, does not run. */
    static PageMapActivity open(Intent intent) {
        return Robolectric.buildActivity(PageMapActivity.class, intent).create().get();
    }

    /**
     * Reads the BaiduMap out of the bmapView, so tests can count its overlays and call its marker
     * click listener.
     */
    static BaiduMap map(Activity screen) {
        return ((MapView) screen.findViewById(R.id.bmapView)).getMap();
    }

    @Test
    public void mapShowsTheCurrentCarsStatusFenceAndAddress() throws Exception {
        PageMapActivity map = open(mapOf(TabMainPageActivityTest.openMainScreen()));
        assertEquals("粤B12345", text(map, R.id.textView01));
        assertTrue(text(map, R.id.textView2).startsWith("状态:已静止"));
        assertEquals("定位:2024-05-01 18:30:00", text(map, R.id.textView4));
        assertEquals("信号:2024-05-01 18:30:00", text(map, R.id.textView7));
        assertEquals("ACC:开启", text(map, R.id.textView5));
        assertEquals("电压:12.6V", text(map, R.id.textView8));
        assertEquals("电量:80%", text(map, R.id.textView9));
        assertEquals("类型:GPS定位", text(map, R.id.textView10));
        // The car's marker and its armed 300 m fence.
        assertEquals(2, map(map).overlays.size());
        // The address line is filled only after a lookup, so the test waits for its prefix instead
        // of reading it at once.
        waitFor(() -> text(map, R.id.textView6).startsWith("地址:深圳市南山区"));
    }

    @Test
    public void carWhoseLocationTimeDoesNotParseIsDrawnWithoutAListEntry() throws Exception {
        // The location time of the current car is set to the string "null". The location line
        // shows it as it stands, while the marker and fence are still drawn, giving two overlays.
        AppServer.data.getJSONObject("positions").getJSONObject("868120145233001").put("stsTime", "null");
        PageMapActivity map = open(mapOf(TabMainPageActivityTest.openMainScreen()));
        assertEquals("定位:null", text(map, R.id.textView4));
        assertEquals(2, map(map).overlays.size());
    }

    @Test
    public void pollDrawsTheCarWhoseFirstDataDidNotParse() throws Exception {
        JSONObject position = AppServer.data.getJSONObject("positions").getJSONObject("868120145233001");
        // Removing valt makes the first position data fail to parse. The removed value is kept so
        // the same data can be put back before the poll runs.
        Object valt = position.remove("valt");
        ActivityController<PageMapActivity> controller = Robolectric.buildActivity(PageMapActivity.class,
                mapOf(TabMainPageActivityTest.openMainScreen())).setup();
        PageMapActivity map = controller.get();
        assertEquals("定位数据有问题!", ShadowToast.getTextOfLatestToast());
        // Once valt is restored, the poll started by setup fetches complete data. The voltage line
        // and the two overlays appear without reopening the screen.
        position.put("valt", valt);
        waitFor(() -> text(map, R.id.textView8).equals("电压:12.6V"));
        assertEquals(2, map(map).overlays.size());
        // Pausing is the counterpart of the resume that setup performed, so the poll does not go
        // on after the test.
        controller.pause();
    }

    @Test
    public void mapPollsTheMovingCarsNewPosition() throws Exception {
        // Uses the main screen from PageCarDoorViewActivityTest whose current car is moving. Its
        // status says driving and its ACC line shows a fence radius of 0 m.
        TabMainPageActivity main = PageCarDoorViewActivityTest.mainScreenWithCar4();
        ActivityController<PageMapActivity> controller = Robolectric.buildActivity(PageMapActivity.class, mapOf(main)).setup();
        PageMapActivity map = controller.get();
        assertTrue(text(map, R.id.textView2).startsWith("状态:行驶中("));
        assertEquals("ACC:点火 (布防半径:0米)", text(map, R.id.textView5));
        // The first marker is kept before the poll. After the location time changes, the marker at
        // index 0 must differ in latitude or longitude; a change in either is enough.
        Marker car = (Marker) map(map).overlays.get(0);
        String time = text(map, R.id.textView4);
        waitFor(() -> !text(map, R.id.textView4).equals(time));
        assertTrue(((Marker) map(map).overlays.get(0)).position.latitude != car.position.latitude
                || ((Marker) map(map).overlays.get(0)).position.longitude != car.position.longitude);
        controller.pause();
    }

    @Test
    public void tappedMarkerAndArrowsSwitchTheCar() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        // Loading the car list first gives the map three cars, each with a marker whose extra info
        // holds an int "id".
        PageCarListActivityTest.openCarList(main);
        PageMapActivity map = open(mapOf(main));
        // The list's three cars have a marker each; the second one is tapped.
        for (Overlay overlay : map(map).overlays) {
            if (overlay instanceof Marker && ((Marker) overlay).getExtraInfo().getInt("id") == 1) {
                // No real tap is possible, so the marker with id 1 is passed straight to the map's
                // click listener. This switches the status lines to that car.
                map(map).markerClickListener.onMarkerClick((Marker) overlay);
            }
        }
        waitFor(() -> text(map, R.id.textView2).startsWith("状态:已离线"));
        assertEquals("粤B67890", text(map, R.id.textView01));
        assertEquals("模式:1(1/0805 2/24h)", text(map, R.id.textView5));
        assertEquals("电量:未上传", text(map, R.id.textView9));
        assertEquals("类型:基站定位", text(map, R.id.textView10));

        // downLay moves from the tapped car to another car of the list, the one plated 粤B24680 and
        // shown as expired.
        map.findViewById(R.id.downLay).performClick();
        waitFor(() -> text(map, R.id.textView2).equals("状态:已过期"));
        assertEquals("粤B24680", text(map, R.id.textView01));
    }

    @Test
    public void locateMePlansTheRouteToTheCar() throws Exception {
        PageMapActivity map = open(mapOf(TabMainPageActivityTest.openMainScreen()));
        map.findViewById(R.id.button3).performClick();
        // Route planning is done once the map's marker click listener has become a
        // DrivingRouteOverlay, so the test waits on the listener's type.
        waitFor(() -> map(map).markerClickListener instanceof DrivingRouteOverlay);
        assertEquals("自我定位完毕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapButtonsOpenHistoryFollowAndAlarmsOfTheCar() throws Exception {
        PageMapActivity map = open(mapOf(TabMainPageActivityTest.openMainScreen()));
        map.findViewById(R.id.button4).performClick();
        // button4 opens the history list for the current car. It passes the imei and the latitude
        // as a double, compared within 1e-6.
        Intent history = shadowOf(map).getNextStartedActivity();
        assertEquals(PageHistoryListActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("868120145233001", history.getStringExtra("imei"));
        assertEquals(22.5262, history.getDoubleExtra("la", 0), 1e-6);
        // button2 opens the follow screen, and alarmButton opens the alarm list with the device
        // number as loginNo.
        map.findViewById(R.id.button2).performClick();
        assertEquals(PageGenzongActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        map.findViewById(R.id.alarmButton).performClick();
        Intent alarms = shadowOf(map).getNextStartedActivity();
        assertEquals(PagealarmActivity.class.getName(), alarms.getComponent().getClassName());
        assertEquals("868120145233001", alarms.getStringExtra("loginNo"));
    }
}
