/*
 * Checks that the alarm map screen, opened with the extras the alarm list passes, turns the
 * alarm's coordinates into an address plus the nearest landmark with its distance, and formats the
 * status and time rows from the same extras.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PageAlarmMapActivityTest extends AppTest {

    @Test
    public void alarmShowsAddressAndNearestLandmark() throws Exception {
        // As the alarm list opens it; no ATM lies within 500 m, so the landmark is the hospital.
        Intent intent = new Intent().putExtra("name", "粤B12345").putExtra("la", "22.5335").putExtra("lo", "113.9260")
                .putExtra("accsts", "1").putExtra("course", "90").putExtra("speed", "0")
                .putExtra("time", "2024-05-01 18:30:00").putExtra("content", "震动报警").putExtra("deviceSts", "0")
                .putExtra("overSpeed", "120");
        PageAlarmMapActivity alarm = Robolectric.buildActivity(PageAlarmMapActivity.class, intent).setup().get();
        // The address row is filled in later than setup, and it is complete only once it ends with
        // the metres suffix, so asserting at once would read a partial text.
        waitFor(() -> PageGenzongActivityTest.infoText(alarm, R.id.textView7).endsWith("米)"));
        assertEquals("地址:深圳市南山区桃园路2号(距离深圳市南山区桃园路89号约282.69米)",
                PageGenzongActivityTest.infoText(alarm, R.id.textView7));
        // A speed of 0 is shown as the static state.
        assertEquals("状态:静止", PageGenzongActivityTest.infoText(alarm, R.id.textView2));
        assertEquals("时间:2024-05-01 18:30:00", PageGenzongActivityTest.infoText(alarm, R.id.textView4));
    }
}
