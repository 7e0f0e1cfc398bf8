/*
 * Starts the driving-score screen with a trip model, as the trip details page does. It checks the
 * event counts shown and the three scores drawn on the dial. shows scans only the direct TextView
 * children of a group for an exact text.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.sunstar.model.CellModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PageDrivingScoreActivityTest extends AppTest {

    @Test
    public void scoresAreComputedFromTheTrip() throws Exception {
        // Started as the trip details page starts it.
        CellModel trip = new CellModel();
        trip.setSuddenSpeedup(1);
        trip.setSuddenBrake(4);
        trip.setSuddenTurn(2);
        trip.setOverspeed(5);
        ActivityController<PageDrivingScoreActivity> controller = Robolectric
                .buildActivity(PageDrivingScoreActivity.class, new Intent().putExtra("person_data", trip)).setup();
        // setup() alone does not report window focus, so focus is given explicitly before waiting
        // for the dial's texts.
        controller.windowFocusChanged(true);
        PageDrivingScoreActivity score = controller.get();
        // textView2 shows the sudden-brake count (4) and textView4 the overspeed count (5) set on
        // the trip.
        assertEquals("4", ((TextView) score.findViewById(R.id.textView2)).getText().toString());
        assertEquals("5", ((TextView) score.findViewById(R.id.textView4)).getText().toString());

        ViewGroup dial = (ViewGroup) score.findViewById(R.id.mainallview);
        // safety 100-2*1-4 = 94, environment 100-2*2-3*5 = 81, total 94/2+81/2 = 87
        waitFor(() -> shows(dial, "87分"));
        assertTrue(shows(dial, "94") && shows(dial, "81"));
        controller.destroy();
    }

    /**
     * Only direct children are checked, so a text nested in a deeper layout is not found.
     */
    static boolean shows(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView && ((TextView) group.getChildAt(i)).getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }
}
