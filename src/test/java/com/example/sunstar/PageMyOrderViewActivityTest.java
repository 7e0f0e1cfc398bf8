/*
 * Tests PageMyOrderViewActivity's fuel records and the add dialog opened by
 * button_mode_page_alarm. text() reads the string of a TextView inside a row view and is reused by
 * other tests. An added record of 280 yuan for 40 litres of #92 must appear as a new last row
 * showing 280 / 40 = 7 yuan per litre.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PageMyOrderViewActivityTest extends AppTest {

    @Test
    public void fuelRecordsListAndAnAddedOneAppears() throws Exception {
        // Started as the fuel page's 加油记录 button starts it.
        Intent intent = new Intent().putExtra("imei", "868120145233001");
        PageMyOrderViewActivity orders = Robolectric.buildActivity(PageMyOrderViewActivity.class, intent).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.notelistView);
        waitFor(() -> list.getAdapter() != null);
        // The row count before the add is kept, so the new record is expected at index count.
        int count = list.getAdapter().getCount();
        assertEquals("300元", text(list.getAdapter().getView(0, null, list), R.id.tv3));

        orders.findViewById(R.id.button_mode_page_alarm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et1)).setText("280");
        ((EditText) dialog.findViewById(R.id.et2)).setText("40");
        ((EditText) dialog.findViewById(R.id.et3)).setText("92");
        dialog.findViewById(R.id.Bt1).performClick();
        // one reply at a time: between the add's reply and the list's, the list knows its rows were cleared
        long end = System.currentTimeMillis() + 15000;
        while (!"添加成功!".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        // At this moment the ListView and its adapter must agree on the row count, with no row the
        // list still holds after the adapter cleared it.
        assertEquals(list.getAdapter().getCount(), list.getCount());
        waitFor(() -> list.getAdapter().getCount() == count + 1);
        View added = list.getAdapter().getView(count, null, list);
        assertEquals("#92", text(added, R.id.tv2));
        assertEquals("40升", text(added, R.id.tv1));
        assertEquals("7元/升", text(added, R.id.tv4));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
