/*
 * Drives the alarm settings screen from the alarm list and checks that its choices reach the
 * server and come back when the screen is opened again. The receive checkbox toggles the type
 * layout, the ticked items of the type dialog are uploaded on confirm, and the vibrate checkbox is
 * kept in the app's shared preferences rather than on the server. A second screen built from the
 * same intent makes the final assertions read stored state, not the first screen's memory.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import appserver.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PageAlarmSettingActivityTest extends DeviceTest {

    /**
     * Builds the screen and returns only after the dialog shown while settings load has closed, so
     * callers never read checkboxes before the server's values are applied.
     */
    static PageAlarmSettingActivity open(Intent intent) throws Exception {
        PageAlarmSettingActivity page = Robolectric.buildActivity(PageAlarmSettingActivity.class, intent).setup().get();
        waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
        return page;
    }

    @Test
    public void settingsRoundTripThroughTheServer() throws Exception {
        PagealarmActivity alarms = PagealarmActivityTest.openAlarms("868120145233001");
        alarms.findViewById(R.id.button_mode_page_alarm).performClick();
        Intent intent = shadowOf(alarms).getNextStartedActivity();
        PageAlarmSettingActivity page = open(intent);
        CheckBox receive = (CheckBox) page.findViewById(R.id.checkBox1);
        assertTrue(receive.isChecked());
        assertEquals(View.VISIBLE, page.findViewById(R.id.lay1).getVisibility());

        page.findViewById(R.id.button1).performClick();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        // Idling the main looper lets the dialog's list lay out, so its checked items can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(types.getListView().isItemChecked(1));
        // Item 1 starts ticked and item 2 not; clicking both swaps them, which is why the reopened
        // dialog shows 1 unticked and 2 ticked.
        shadowOf(types).clickOnItem(1);
        shadowOf(types).clickOnItem(2);
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "报警消息类型设置上传成功!".equals(ShadowToast.getTextOfLatestToast()));

        // Unticking receive hides the type layout at once, before anything is sent.
        receive.setChecked(false);
        assertEquals(View.GONE, page.findViewById(R.id.lay1).getVisibility());
        page.findViewById(R.id.button_mode_page_alarm).performClick();
        waitFor(() -> "接受新消息通知设置成功!".equals(ShadowToast.getTextOfLatestToast()));
        ((CheckBox) page.findViewById(R.id.checkBox2)).setChecked(false);
        // The preference defaults to true when absent, so false here proves the checkbox wrote it.
        assertFalse(page.getSharedPreferences("sunstar", Context.MODE_PRIVATE).getBoolean("vibrate", true));

        PageAlarmSettingActivity again = open(intent);
        assertFalse(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.checkBox2)).isChecked());
        again.findViewById(R.id.button1).performClick();
        AlertDialog stored = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stored.getListView().isItemChecked(1));
        assertTrue(stored.getListView().isItemChecked(2));
        // The stored string is keyed as "1_" plus the login number and holds one 0 or 1 per alarm
        // type.
        assertEquals("1,0,1,0,1,1,0,0,1,0,0,0,0,0,1",
                AppServer.data.getJSONObject("alarmSettings").getJSONObject("1_868120145233001").getString("setting"));
    }
}
