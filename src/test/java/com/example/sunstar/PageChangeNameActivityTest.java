/*
 * Drives the car-name settings screen under Robolectric. The first test checks that the stored
 * contact and speed-alarm values load into the fields. It then checks that saving returns the new
 * name and writes the name and contact back while both alarm flags stay set. The second test
 * checks that cancelling the speed dialog leaves the alarm unchecked, so a second click opens a
 * new dialog.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import appserver.AppServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PageChangeNameActivityTest extends DeviceTest {

    @Test
    public void loadsStoredValuesKeepingTheAlarmsAndSavesNewOnes() throws Exception {
        PageChangeNameActivity page = Robolectric.buildActivity(PageChangeNameActivity.class,
                extras("868120145233001", "YCKC").putExtra("name", "粤B12345").putExtra("plateNumber", "粤B12345"))
                .setup().get();
        // The values arrive asynchronously after setup, so the test polls until the contact field
        // is filled; asserting at once would see empty fields.
        waitFor(() -> page.contacts_et.getText().toString().equals("王经理"));
        assertEquals("13800138000", page.contactsphone_et.getText().toString());
        assertTrue(page.outspeedalarm_cb.isChecked());
        assertEquals(View.VISIBLE, page.outspeed_et.getVisibility());
        assertEquals("100km/h", page.outspeed_et.getText().toString());
        // No alert is open after loading, so restoring a checked speed alarm does not prompt for a
        // speed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        page.editText1.setText("粤B99999");
        page.contacts_et.setText("张三");
        page.button_mode_page_alarm.performClick();
        // The screen finishes only after the save is answered, so the result intent is read once
        // isFinishing turns true.
        waitFor(page::isFinishing);
        assertEquals("粤B99999", shadowOf(page).getResultIntent().getStringExtra("name"));
        JSONObject settings = settings("868120145233001");
        assertEquals("张三", settings.getString("contacts"));
        // The stored speed is the bare number: the field shows "100km/h" but the setting keeps
        // "100".
        assertEquals("100", settings.getString("outspeed"));
        assertEquals("1", settings.getString("outspeedalarm"));
        assertEquals("1", settings.getString("outlinealarm"));
        // The new name also reaches the first entry of the server's device list, not only the
        // result intent.
        assertEquals("粤B99999", AppServer.data.getJSONArray("devices").getJSONObject(0).getString("name"));
    }

    @Test
    public void speedDialogLeftWithBackOpensAgainOnTheNextTick() throws Exception {
        PageChangeNameActivity page = Robolectric.buildActivity(PageChangeNameActivity.class,
                extras("868120145233002", "LX_X9A")).setup().get();
        // For this device the field shows 0km/h once loaded, so the alarm starts off and the click
        // below turns it on and opens the speed dialog.
        waitFor(() -> page.outspeed_et.getText().toString().equals("0km/h"));
        page.outspeedalarm_cb.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // cancel acts like Back on the dialog; idling the main looper runs the posted cancel
        // handling before the next click.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        page.outspeedalarm_cb.performClick();
        // The second click must build a fresh dialog instead of reusing the cancelled one, and the
        // box stays unchecked because no speed was confirmed.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(page.outspeedalarm_cb.isChecked());
    }
}
