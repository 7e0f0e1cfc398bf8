/*
 * Checks that the alarm time screen, reached from the alarm settings screen, starts in its all-day
 * state, lets the user pick a start time through a time picker, saves the window when confirmed,
 * and restores it when built again from the same intent.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PageAlarmTimeActivityTest extends AppTest {

    @Test
    public void timeWindowIsSavedAndReadAgain() throws Exception {
        Intent settings = new Intent().putExtra("loginNo", "868120145233001").putExtra("type", "1");
        PageAlarmSettingActivity page = Robolectric.buildActivity(PageAlarmSettingActivity.class, settings).setup().get();
        page.findViewById(R.id.button2).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        PageAlarmTimeActivity time = Robolectric.buildActivity(PageAlarmTimeActivity.class, intent).setup().get();
        // By default the checkbox is ticked, the time layout is hidden and the end time reads
        // 24:00.
        assertTrue(((CheckBox) time.findViewById(R.id.checkBox1)).isChecked());
        assertEquals(View.GONE, time.findViewById(R.id.lay1).getVisibility());
        assertEquals("24:00", ((TextView) time.findViewById(R.id.textView2)).getText().toString());

        ((CheckBox) time.findViewById(R.id.checkBox1)).setChecked(false);
        // Unticking made the layout visible; clicking it opens the time picker.
        time.findViewById(R.id.lay1).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour 7 and minute 5 are shown zero-padded, as 07:05.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:05", ((TextView) time.findViewById(R.id.textView01)).getText().toString());
        // Confirming saves and finishes the screen; the second build reads what was saved.
        time.findViewById(R.id.button_mode_page_alarm).performClick();
        assertTrue(time.isFinishing());

        PageAlarmTimeActivity again = Robolectric.buildActivity(PageAlarmTimeActivity.class, intent).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.lay1).getVisibility());
        assertEquals("07:05", ((TextView) again.findViewById(R.id.textView01)).getText().toString());
    }
}
