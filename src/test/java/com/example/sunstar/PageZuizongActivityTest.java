/*
 * Tests the route screen in two modes. Started from the fuel page with a keyword and type_id, it
 * lists nearby places nearest first and plans a route to the one tapped. Started from the main
 * screen's page1_button3, it plans a route from the phone's position to the car. Both tests wait
 * for tv_distance to fill and then read the distance, time and step text.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PageZuizongActivityTest extends AppTest {

    private static String text(PageZuizongActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void nearbyStationsListedNearestFirstAndRouteToOne() throws Exception {
        // As the fuel page starts it: gas stations around the own GPS fix.
        Intent intent = new Intent().putExtra("imei", "868120145233001").putExtra("id", "12")
                .putExtra("keyword", "加油站").putExtra("type_id", 1);
        PageZuizongActivity nearby = Robolectric.buildActivity(PageZuizongActivity.class, intent).setup().get();
        ListView list = (ListView) nearby.findViewById(R.id.near_listView);
        // The adapter is set only once results arrive, so null means the list has not loaded yet.
        waitFor(() -> list.getAdapter() != null);
        String[] names = { "中国石化科技园加油站", "中国石油深南加油站", "中国石化后海加油站", "壳牌北环加油站", "中国石化西丽加油站" };
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((Map<?, ?>) list.getAdapter().getItem(i)).get("name"));
        }
        // The "juli" value of the nearest place is given in kilometres with one decimal.
        assertEquals("1.0km", ((Map<?, ?>) list.getAdapter().getItem(0)).get("juli"));

        list.performItemClick(null, 0, 0);
        waitFor(() -> text(nearby, R.id.tv_distance).length() > 0);
        // The route to the first station is 1035 m. It shows as 1.035公里, as a single straight step
        // of 1035米, and as 1分钟.
        assertEquals("1.035公里", text(nearby, R.id.tv_distance));
        assertEquals("1分钟", text(nearby, R.id.tv_time));
        assertEquals("1.直行1035米到达终点", text(nearby, R.id.tv_content));
    }

    @Test
    public void navigateToMyCarPlansRouteFromGpsFixToCar() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        main.findViewById(R.id.page1_button3).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        PageZuizongActivity navigate = Robolectric.buildActivity(PageZuizongActivity.class, intent).setup().get();
        waitFor(() -> text(navigate, R.id.tv_distance).length() > 0);
        assertEquals("3.059公里", text(navigate, R.id.tv_distance));
        assertEquals("5分钟", text(navigate, R.id.tv_time));
        assertEquals("1.直行3059米到达终点", text(navigate, R.id.tv_content));
        // The step layout becomes visible once a route has been planned.
        assertEquals(View.VISIBLE, navigate.findViewById(R.id.step_lay).getVisibility());
    }
}
