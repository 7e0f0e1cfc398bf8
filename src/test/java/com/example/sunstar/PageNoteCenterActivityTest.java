package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PageNoteCenterActivityTest extends AppTest {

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
}
