/*
 * Tests PageNoteCenterActivity, the message centre, started as the main screen starts it with a
 * loginNo and type "0". Messages come from the "notes" of AppServer.data, which one test extends
 * with a login of its own. Rows are maps with content and icon keys. Tapping an alarm that has
 * coordinates opens PageAlarmMapActivity with its name, content, la and lo, while other rows open
 * nothing.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import appserver.AppServer;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class PageNoteCenterActivityTest extends DeviceTest {

    /** The message centre as the main screen opens it for a login. */
    static PageNoteCenterActivity openNotes(String loginNo) {
        Intent intent = new Intent().putExtra("loginNo", loginNo).putExtra("type", "0");
        return Robolectric.buildActivity(PageNoteCenterActivity.class, intent).setup().get();
    }

    @Test
    public void messagesPageToTheEndAndAnAlarmOpensTheMap() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        main.findViewById(R.id.page1_button4).performClick();
        PageNoteCenterActivity page = Robolectric
                .buildActivity(PageNoteCenterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) page.findViewById(R.id.notelistView);
        // Seven messages of test13010 on pages of five: the list's end in view brings page 2.
        waitFor(() -> list.getCount() == 7);
        assertEquals("SOS报警", ((Map) list.getItemAtPosition(6)).get("content"));
        // Row 1 carries more_icon5, and tapping it starts nothing. Row 2 is a power-cut alarm
        // whose coordinates arrive as strings with six decimals, such as 22.555000.
        assertEquals(R.drawable.more_icon5, ((Map) list.getItemAtPosition(1)).get("icon"));

        list.performItemClick(null, 1, 0);
        assertNull(shadowOf(page).getNextStartedActivity());
        list.performItemClick(null, 2, 0);
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(PageAlarmMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("粤B67890", map.getStringExtra("name"));
        assertEquals("断电报警", map.getStringExtra("content"));
        assertEquals("22.555000", map.getStringExtra("la"));
        assertEquals("113.910000", map.getStringExtra("lo"));
    }

    @Test
    public void anAlarmWithoutCoordinatesOpensNoMap() throws Exception {
        // Source "10" marks an alarm, and like every source holding "0" it comes without coordinates.
        AppServer.data.getJSONObject("notes").put("test10", new JSONArray().put(new JSONObject()
                .put("imei", "868120145233001").put("name", "粤B12345").put("str", "震动报警").put("time", "2024-05-02 08:00:00")
                .put("course", "0").put("speed", "0").put("accsts", "0").put("source", "10").put("deviceSts", "0")));
        // The added login test10 has a single message, so the list settles at one row before that
        // row is tapped.
        PageNoteCenterActivity page = openNotes("test10");
        ListView list = (ListView) page.findViewById(R.id.notelistView);
        waitFor(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void backOnTheLoadingDialogDoesNotLoadAPageTwice() throws Exception {
        // The 320 by 240 dp qualifiers make the screen small enough that page 1 fills the list.
        // This scroll and Back order then needs page 2 to load once, reaching 7 messages.
        PageNoteCenterActivity page = openNotes("test13010");
        ListView list = (ListView) page.findViewById(R.id.notelistView);
        // On a small screen page 1 fills the list; scrolled to its end, page 2 is asked for, Back closes
        // the loading dialog and the list is scrolled to its end again before the reply.
        backThenScrollLoadsThePageOnce(page, list, 7);
    }
}
