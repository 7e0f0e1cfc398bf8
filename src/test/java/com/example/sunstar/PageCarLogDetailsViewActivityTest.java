/*
 * Walks from the trip log to one trip's details and checks its two action rows: row 2 opens the
 * driving score with the whole trip, and row 3 opens the history track limited to that trip's
 * start and end times.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.example.sunstar.model.CellModel;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PageCarLogDetailsViewActivityTest extends AppTest {

    @Test
    public void tripDetailsOpenDrivingScoreAndDetailedTrack() throws Exception {
        // The trip log as the main screen opens it; its first trip row opens the details.
        PageMileageViewActivity log = Robolectric.buildActivity(PageMileageViewActivity.class,
                new Intent().putExtra("imei", "868120145233001")).setup().get();
        ExpandableListView trips = (ExpandableListView) log.findViewById(R.id.alarm_clock_expandablelist);
        // The trip list's adapter is set only once the trips have loaded.
        waitFor(() -> trips.getExpandableListAdapter() != null);
        // Flat position 1 is the first trip row, under the group header at 0.
        trips.performItemClick(null, 1, 0);
        PageCarLogDetailsViewActivity details = Robolectric
                .buildActivity(PageCarLogDetailsViewActivity.class, shadowOf(log).getNextStartedActivity()).setup().get();
        ExpandableListView rows = (ExpandableListView) details.findViewById(R.id.alarm_clock_expandablelist);

        rows.performItemClick(null, 2, 0);
        Intent score = shadowOf(details).getNextStartedActivity();
        assertEquals(PageDrivingScoreActivity.class.getName(), score.getComponent().getClassName());
        CellModel trip = (CellModel) score.getSerializableExtra("person_data");
        // The trip travels whole as a serializable extra; its id 108 identifies the first trip.
        assertEquals(108, trip.getTripId());

        rows.performItemClick(null, 3, 0);
        Intent track = shadowOf(details).getNextStartedActivity();
        assertEquals(PageHistoryListActivity.class.getName(), track.getComponent().getClassName());
        // The track intent is flagged YCKC and bounded by the trip's own start and end times.
        assertTrue(track.getBooleanExtra("YCKC", false));
        assertEquals(trip.getStartTime(), track.getStringExtra("starttime"));
        assertEquals(trip.getEndTime(), track.getStringExtra("endtime"));
    }
}
