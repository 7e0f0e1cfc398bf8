/*
 * Checks the app version screen against the server's latest version: when it matches the installed
 * one the download link is hidden, and when the server reports a newer one the link reads as a
 * download prompt and opens the package address in a viewer.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import appserver.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PageAppVersiongActivityTest extends DeviceTest {

    @Test
    public void latestVersionHidesTheLinkAndANewerOneOffersIt() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        main.findViewById(R.id.button4_page4).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        PageAppVersiongActivity page = Robolectric.buildActivity(PageAppVersiongActivity.class, intent).setup().get();
        // The link being hidden marks the version check as done.
        waitFor(() -> page.findViewById(R.id.textView7).getVisibility() == View.GONE);
        assertEquals("V2.6", ((TextView) page.findViewById(R.id.textView4)).getText().toString());

        // Raising the server's latest version makes a freshly built screen see an update.
        AppServer.data.getJSONObject("appVersion").put("lastversion", "V2.7");
        PageAppVersiongActivity older = Robolectric.buildActivity(PageAppVersiongActivity.class, intent).setup().get();
        TextView link = (TextView) older.findViewById(R.id.textView7);
        waitFor(() -> link.getText().toString().equals("点击下载"));
        assertEquals("V2.7", ((TextView) older.findViewById(R.id.textView4)).getText().toString());
        link.performClick();
        Intent view = shadowOf(older).getNextStartedActivity();
        // The download goes to the system through a view intent rather than inside the app.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://appserver.example:8088/appserver/sunstar.apk", view.getDataString());
    }
}
