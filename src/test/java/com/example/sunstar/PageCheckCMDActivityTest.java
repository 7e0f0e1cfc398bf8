/*
 * Checks the command-history list of a device. Rows are fetched in pages of five as the list is
 * scrolled to its end, and tapping a row shows its result. The second test runs the shared
 * back-then-scroll check on a small screen.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class PageCheckCMDActivityTest extends DeviceTest {

    @Test
    public void historyLoadsEveryPageAndShowsAResult() throws Exception {
        PageCheckCMDActivity page = Robolectric.buildActivity(PageCheckCMDActivity.class,
                extras("868120145233001", "YCKC")).setup().get();
        ListView list = (ListView) page.findViewById(R.id.notelistView);
        // Six stored commands on pages of five, newest first: scrolling to the end brings page 2.
        waitFor(() -> list.getCount() == 5);
        // Selecting the last row of page 1 is what makes the screen ask for page 2.
        list.setSelection(4);
        waitFor(() -> list.getCount() > 5
                && "2024-05-01 08:00:00".equals(((Map) list.getItemAtPosition(list.getCount() - 1)).get("send_time")));
        assertEquals("PARAM", ((Map) list.getItemAtPosition(0)).get("order_name"));

        list.performItemClick(null, list.getCount() - 1, 0);
        // Tapping the oldest row shows the version text carried in its result.
        assertEquals("YCKC_V2.1.8", message());
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void backOnTheLoadingDialogDoesNotLoadAPageTwice() throws Exception {
        PageCheckCMDActivity page = Robolectric.buildActivity(PageCheckCMDActivity.class,
                extras("868120145233001", "YCKC")).setup().get();
        ListView list = (ListView) page.findViewById(R.id.notelistView);
        // Page 1 fills the small screen; at its end page 2 is asked for, Back closes the loading
        // dialog and the list is scrolled to its end again before the reply.
        backThenScrollLoadsThePageOnce(page, list, 6);
    }
}
