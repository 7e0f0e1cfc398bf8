/*
 * Tests PageMileageViewActivity, the trip log opened from the main screen's page3_button4. Trips
 * are grouped by day in an ExpandableListView, and a second page loads when the list is scrolled
 * to its end. Period totals are chosen through a dialog, and a tapped trip opens its details.
 * trips() adds up the children of all groups, counting loaded trips however the days are split.
 * The second test calls onScroll directly to show that a page asked for twice, with Back closing
 * the loading dialog in between, is added only once.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.sunstar.model.CellModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PageMileageViewActivityTest extends AppTest {

    @Test
    public void tripLogGroupsTripsByDayPagesToTheEndAndShowsPeriodTotals() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        main.findViewById(R.id.page3_button4).performClick();
        ActivityController<PageMileageViewActivity> controller = Robolectric
                .buildActivity(PageMileageViewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PageMileageViewActivity log = controller.get();
        ExpandableListView list = (ExpandableListView) log.findViewById(R.id.alarm_clock_expandablelist);
        TextView mileage = (TextView) log.findViewById(R.id.tv1);
        // 8 trips over 5 days come in 2 pages; the page boundary splits the third day.
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 3);
        // Selecting the last row brings the end of the list into view, which asks for page 2. The
        // three days of page 1 grow to five.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 5);
        ExpandableListAdapter days = list.getExpandableListAdapter();
        // The third day, index 2, holds two trips after the trips from both pages are merged under
        // it.
        assertEquals(2, days.getChildrenCount(2));
        assertEquals("41.2公里", PageMyOrderViewActivityTest.text(days.getGroupView(0, true, null, list), R.id.father_tv2));
        // The period totals stay at 0公里 until a period is chosen in the dialog.
        assertEquals("0公里", mileage.getText().toString());

        log.findViewById(R.id.carlogselectbutton).performClick();
        Dialog period = ShadowDialog.getLatestDialog();
        // radio1 picks a period and bt1 confirms it. The totals arrive later: 135 km, 10.8 L and 4
        // h 8 min.
        period.findViewById(R.id.radio1).performClick();
        period.findViewById(R.id.bt1).performClick();
        waitFor(() -> mileage.getText().toString().equals("135公里"));
        assertEquals("10.8升", ((TextView) log.findViewById(R.id.tv2)).getText().toString());
        assertEquals("4小时8分钟", ((TextView) log.findViewById(R.id.tv3)).getText().toString());

        // Flat position 1 is the first trip under the first day, since position 0 is that day's
        // header. Its details get the CellModel of trip 108.
        list.performItemClick(null, 1, 0);
        Intent details = shadowOf(log).getNextStartedActivity();
        assertEquals(PageCarLogDetailsViewActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(108, ((CellModel) details.getSerializableExtra("person_data")).getTripId());
        controller.destroy();
    }

    static int trips(ExpandableListAdapter days) {
        int trips = 0;
        for (int i = 0; i < days.getGroupCount(); i++) {
            trips += days.getChildrenCount(i);
        }
        return trips;
    }

    @Test
    public void scrollingOnAfterBackClosedTheLoadingDialogLoadsThePageOnce() throws Exception {
        PageMileageViewActivity log = Robolectric.buildActivity(PageMileageViewActivity.class,
                new Intent().putExtra("imei", "868120145233001")).setup().get();
        ExpandableListView list = (ExpandableListView) log.findViewById(R.id.alarm_clock_expandablelist);
        // Page 1 holds 5 of the 8 trips, so the test waits for exactly 5 before scrolling.
        waitFor(() -> list.getExpandableListAdapter() != null && trips(list.getExpandableListAdapter()) == 5);
        // With first row 0 and the visible count equal to the total count, the end is in view.
        // This asks for page 2 and shows the loading dialog.
        log.onScroll(list, 0, list.getCount(), list.getCount());
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second scroll comes after Back closed the dialog but before the reply, so a second
        // request could be made here.
        log.onScroll(list, 0, list.getCount(), list.getCount());
        waitFor(() -> trips(list.getExpandableListAdapter()) >= 8);
        // The sleep and a full idle of the main looper let a duplicate reply land. 8 trips, not
        // 11, then proves page 2 was added once.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, trips(list.getExpandableListAdapter()));
    }
}
