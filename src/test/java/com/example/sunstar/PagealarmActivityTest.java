/*
 * Tests the alarm list. openAlarms builds it with loginNo and type "1", as the map's alarm button
 * does. One test waits for both pages to load and opens the map for one alarm, checking the extras
 * passed on. The other test, on a small screen, runs the shared backThenScrollLoadsThePageOnce
 * check with an expected count of 6.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class PagealarmActivityTest extends AppTest {

    /** The alarm list as the map's alarm button opens it for a car. */
    static PagealarmActivity openAlarms(String imei) {
        Intent intent = new Intent().putExtra("loginNo", imei).putExtra("type", "1");
        return Robolectric.buildActivity(PagealarmActivity.class, intent).setup().get();
    }

    @Test
    public void alarmsPageToTheEndAndOneOpensTheMap() throws Exception {
        PagealarmActivity page = openAlarms("868120145233001");
        ListView list = (ListView) page.findViewById(R.id.notelistView);
        // Six alarms of the car on pages of five, newest first: the list's end in view brings page 2.
        waitFor(() -> list.getCount() == 6);
        // Item 0 is the newest alarm and item 5 the oldest, across both loaded pages.
        assertEquals("震动报警", ((Map) list.getItemAtPosition(0)).get("content"));
        assertEquals("SOS报警", ((Map) list.getItemAtPosition(5)).get("content"));

        // Position 1 is an overspeed alarm. Its speed, limit and coordinates are passed to
        // PageAlarmMapActivity as strings.
        list.performItemClick(null, 1, 0);
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(PageAlarmMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("超速报警", map.getStringExtra("content"));
        assertEquals("112", map.getStringExtra("speed"));
        assertEquals("100", map.getStringExtra("overSpeed"));
        assertEquals("22.5310", map.getStringExtra("la"));
        assertEquals("113.9410", map.getStringExtra("lo"));
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void backOnTheLoadingDialogDoesNotLoadAPageTwice() throws Exception {
        PagealarmActivity page = openAlarms("868120145233001");
        ListView list = (ListView) page.findViewById(R.id.notelistView);
        // On a small screen page 1 fills the list; scrolled to its end, page 2 is asked for, Back closes
        // the loading dialog and the list is scrolled to its end again before the reply.
        backThenScrollLoadsThePageOnce(page, list, 6);
    }
}
