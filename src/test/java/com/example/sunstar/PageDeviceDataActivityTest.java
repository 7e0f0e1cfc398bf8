/*
 * Opens the device-data screen from the main screen and checks the eight-row list built from the
 * reply. It then taps the last row to open the version screen with the device's version string.
 * Row texts are read through a helper on freshly made adapter views.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PageDeviceDataActivityTest extends AppTest {

    @Test
    public void deviceDataShowsTheReplyAndOpensTheVersion() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        main.findViewById(R.id.page3_button7).performClick();
        // The data screen is started asynchronously after the click, so the test waits for the
        // started intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        PageDeviceDataActivity data = Robolectric
                .buildActivity(PageDeviceDataActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) data.findViewById(R.id.listView1);
        assertEquals(8, list.getAdapter().getCount());
        // getView with a null convertView inflates a new row, so the text reflects the adapter's
        // data rather than a recycled view.
        assertEquals("2025-06-30", PageMyOrderViewActivityTest.text(list.getAdapter().getView(1, null, list), R.id.tv_data_content));
        assertEquals("89860412345678900001", PageMyOrderViewActivityTest.text(list.getAdapter().getView(5, null, list), R.id.tv_data_content));

        // The last row, position 7, carries the version; tapping it starts the version screen.
        list.performItemClick(list.getAdapter().getView(7, null, list), 7, 7);
        Intent version = shadowOf(data).getNextStartedActivity();
        assertEquals("YCKC_V2.1.8", version.getStringExtra("version"));
        PageVersiongActivity page = Robolectric.buildActivity(PageVersiongActivity.class, version).setup().get();
        // The version screen shows "V2.6" for the extra "YCKC_V2.1.8", so it does not display the
        // extra as is.
        assertEquals("V2.6", ((TextView) page.findViewById(R.id.textView2)).getText().toString());
    }
}
