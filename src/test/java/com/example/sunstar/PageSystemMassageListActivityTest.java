/*
 * Opens the system messages list from the main screen and taps its second item. It checks that
 * ShowNewsActivity, built from the intent the list started, shows that item's title and loads its
 * page into the WebView, and that its back image finishes it.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PageSystemMassageListActivityTest extends AppTest {

    @Test
    public void aMessageOpensItsNewsPage() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        main.findViewById(R.id.button_system_massage).performClick();
        PageSystemMassageListActivity list = Robolectric
                .buildActivity(PageSystemMassageListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView messages = (ListView) list.findViewById(R.id.notelistView);
        // The list holds three messages, so position 1 below is the middle one.
        assertEquals(3, messages.getCount());

        // The item is clicked by position alone, with no row view passed in.
        messages.performItemClick(null, 1, 0);
        ShowNewsActivity news = Robolectric
                .buildActivity(ShowNewsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("示例车行二", ((TextView) news.findViewById(R.id.titleView)).getText().toString());
        assertEquals("https://www.baidu.com", shadowOf((WebView) news.findViewById(R.id.webView1)).getLastLoadedUrl());
        news.findViewById(R.id.backImage).performClick();
        assertTrue(news.isFinishing());
    }
}
