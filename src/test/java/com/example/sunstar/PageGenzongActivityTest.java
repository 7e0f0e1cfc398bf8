/*
 * Checks the follow screen for a moving car. The info window shows imei, state, time, ignition,
 * address and mileage, and the mileage grows after a further poll. The second test checks that an
 * address still being looked up when the next request starts is still shown. infoText returns ""
 * while the info window is absent, so waitFor can poll it before the map adds the window.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PageGenzongActivityTest extends AppTest {

    /** A text of the info window, "" while the map does not show it. */
    static String infoText(Activity screen, int id) {
        TextView view = (TextView) screen.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void followShowsPositionAndAddsMileageBetweenPolls() throws Exception {
        Intent intent = new Intent().putExtra("imei", "868120145233004").putExtra("la", 22.54).putExtra("lo", 113.945);
        PageGenzongActivity follow = Robolectric.buildActivity(PageGenzongActivity.class, intent).setup().get();
        // Waiting on the address text makes sure the info window exists before the exact checks
        // below.
        waitFor(() -> infoText(follow, R.id.textView7).startsWith("地址:深圳市南山区"));
        assertEquals("868120145233004", infoText(follow, R.id.textView01));
        assertTrue(infoText(follow, R.id.textView2).startsWith("状态:行驶中("));
        assertTrue(infoText(follow, R.id.textView4).startsWith("时间:2024-05-01 08:"));
        assertEquals("ACC:点火", infoText(follow, R.id.textView5));
        // The first poll has no earlier fix, so mileage starts at 0m.
        assertEquals("里程:0m", infoText(follow, R.id.textView6));

        // 关闭自动刷新 asks once more at once; the moving car has reached its next track point.
        follow.findViewById(R.id.button_update_page1_alarm2).performClick();
        // Choosing the first item requests again at once; the mileage then adds the distance to
        // the car's next track point, 258.8 m.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> infoText(follow, R.id.textView6).equals("里程:258.8m"));
    }

    @Test
    public void addressOfAFixArrivingWhileTheNextRequestRunsIsShown() throws Exception {
        Intent intent = new Intent().putExtra("imei", "868120145233004").putExtra("la", 22.54).putExtra("lo", 113.945);
        PageGenzongActivity follow = Robolectric.buildActivity(PageGenzongActivity.class, intent).setup().get();
        waitFor(() -> infoText(follow, R.id.textView7).startsWith("地址:"));
        // A fix whose address is still looked up when 关闭自动刷新 starts the next request.
        follow.loction_show("22.5405", "113.9346");
        follow.findViewById(R.id.button_update_page1_alarm2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Idling delivers the pending lookup; its address must still reach the window even though
        // a newer request has started.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(infoText(follow, R.id.textView7).startsWith("地址:深圳市南山区"));
    }
}
