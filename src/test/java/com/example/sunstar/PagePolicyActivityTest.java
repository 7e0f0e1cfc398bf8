/*
 * Covers the insurance hub and the screens it opens. openHub goes through the main screen's
 * page3_button9 and builds PagePolicyActivity from the started intent, after checking the IMEI,
 * password and device type it forwards. One test feeds the apply screen's result back to the hub
 * and reads the message shown through DeviceTest.message. Another reads the single row of the
 * my-policies list, and the third fills the apply screen's date-range dialog directly.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PagePolicyActivityTest extends AppTest {

    /** The insurance hub as the main screen opens it for the current car. */
    static PagePolicyActivity openHub() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        main.findViewById(R.id.page3_button9).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("868120145233001", started.getStringExtra("imei"));
        assertEquals("123456", started.getStringExtra("password"));
        assertEquals("YCKC", started.getStringExtra("devicetype"));
        // The hub is built from the started intent, so it sees exactly the extras that the main
        // screen passed.
        return Robolectric.buildActivity(PagePolicyActivity.class, started).setup().get();
    }

    @Test
    public void applyReturnsItsResultToTheHub() throws Exception {
        PagePolicyActivity hub = openHub();
        hub.findViewById(R.id.button2).performClick();
        Intent started = shadowOf(hub).getNextStartedActivity();
        PageApplyPolicyActivity apply = Robolectric.buildActivity(PageApplyPolicyActivity.class, started).setup().get();
        apply.findViewById(R.id.button_mode_page_alarm).performClick();
        // Delivering the apply screen's result to the hub is what triggers the hub's submission
        // message, which carries the serial number and the review notice.
        shadowOf(hub).receiveResult(started, shadowOf(apply).getResultCode(), shadowOf(apply).getResultIntent());
        assertEquals("提交保单成功，流水号为002，审核时间2个工作日以上，可以在我的保险查询审核进度", DeviceTest.message());
    }

    @Test
    public void myPoliciesListsItsRow() throws Exception {
        PagePolicyActivity hub = openHub();
        hub.findViewById(R.id.button3).performClick();
        PageMyPolicyActivity mine = Robolectric.buildActivity(PageMyPolicyActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.notelistView);
        assertEquals(1, list.getAdapter().getCount());
        // Inflates row 0 with no recycled view, so the state and policy-number views can be read
        // from it.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("待审核", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
        assertEquals("A01", ((TextView) row.findViewById(R.id.tv_baodanhao)).getText().toString());
    }

    @Test
    public void dateRangeDialogHandsBackBothDates() throws Exception {
        // Built directly with only an IMEI extra, which is enough for the date dialog to open and
        // fill the range text.
        PageApplyPolicyActivity apply = Robolectric.buildActivity(PageApplyPolicyActivity.class,
                new Intent().putExtra("imei", "868120145233001")).setup().get();
        apply.findViewById(R.id.lay_button3).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePickerStart)).updateDate(2025, 0, 5);
        ((DatePicker) dialog.findViewById(R.id.datePickerEnd)).updateDate(2025, 11, 31);
        // The pickers were given zero-based months (0 and 11), so the range text written by the
        // positive button shows them as 1月 and 12月. waitFor allows the text to be set after the
        // click returns.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView range = (TextView) apply.findViewById(R.id.tv_content3);
        waitFor(() -> range.getText().toString().equals("2025年1月5日至2025年12月31日"));
    }
}
