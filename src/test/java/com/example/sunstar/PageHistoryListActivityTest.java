/*
 * Tests the track-history screen for the moving car. A custom period loads every page of points
 * and plays the track to its last point, and a later, shorter period plays to its own end. An
 * empty period makes play and the seek bar do nothing, and an end date before the start is
 * refused. openCustomPeriod builds the screen, which opens its period dialog at once, then picks
 * the custom option and types the start date.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import appserver.AppServer;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PageHistoryListActivityTest extends DeviceTest {

    /**
     * Set by openCustomPeriod, which every test calls first, so it is never null when read.
     */
    private PageHistoryListActivity history;

    /** The history screen as the map opens it for the moving car; it asks for a period first. */
    private Dialog openCustomPeriod(String start) {
        Intent intent = new Intent().putExtra("imei", "868120145233004").putExtra("la", 22.54).putExtra("lo", 113.945);
        history = Robolectric.buildActivity(PageHistoryListActivity.class, intent).setup().get();
        Dialog period = ShadowDialog.getLatestDialog();
        ((RadioButton) period.findViewById(R.id.radio4)).setChecked(true);
        ((EditText) period.findViewById(R.id.riqitime)).setText(start);
        return period;
    }

    @Test
    public void periodLoadsEveryPageAndPlaysTrack() throws Exception {
        Dialog period = openCustomPeriod("2024-05-01");
        ((EditText) period.findViewById(R.id.shijiantime)).setText("2024-05-02");
        period.findViewById(R.id.Bt1).performClick();
        TextView note = (TextView) history.findViewById(R.id.tv_note);
        // The note shows the last point's speed and time only once playback reaches the end, so
        // this wait covers loading all pages and playing.
        waitFor(() -> note.getText().toString().equals("速度:13km/h  时间:2024-05-01 08:11:00 "));

        // textView01 shows the first point's time, the start of the track.
        assertEquals("2024-05-01 08:00:00", ((TextView) history.findViewById(R.id.textView01)).getText().toString());
        // All 12 points of the period are listed, so every page was fetched.
        assertEquals(12, ((ListView) history.findViewById(R.id.notelistView)).getAdapter().getCount());
        // The last Marker among the map overlays is taken as the moving ball, whose position must
        // be the final track point.
        Marker ball = null;
        for (Overlay overlay : ((MapView) history.findViewById(R.id.bmapView)).getMap().overlays) {
            if (overlay instanceof Marker) {
                ball = (Marker) overlay;
            }
        }
        assertEquals(22.543894, ball.position.latitude, 1e-9);
        assertEquals(113.942566, ball.position.longitude, 1e-9);

        // A shorter period after the longer one was played to its end plays to its own last point.
        JSONArray track = AppServer.data.getJSONObject("tracks").getJSONArray("868120145233004");
        // Copies of the first five points get times 08:00 to 08:04 on 2024-05-02 ("08:0" + i for i
        // = 0..4), so the new period holds five points ending at 08:04:00.
        for (int i = 0; i < 5; i++) {
            track.put(new JSONObject(track.getJSONObject(i).toString()).put("stsTime", "2024-05-02 08:0" + i + ":00"));
        }
        history.findViewById(R.id.button_mode_page_alarm).performClick();
        Dialog next = ShadowDialog.getLatestDialog();
        ((RadioButton) next.findViewById(R.id.radio4)).setChecked(true);
        ((EditText) next.findViewById(R.id.riqitime)).setText("2024-05-02");
        ((EditText) next.findViewById(R.id.shijiantime)).setText("2024-05-03");
        next.findViewById(R.id.Bt1).performClick();
        // Playback must stop at the fifth copy, 08:04:00, not at the position where the longer
        // track ended.
        waitFor(() -> note.getText().toString().equals("速度:18km/h  时间:2024-05-02 08:04:00 "));
    }

    @Test
    public void withoutATrackPlayAndSeekbarDoNothing() {
        openCustomPeriod("2024-05-01");
        // Cancelling the period dialog leaves the screen with no track loaded.
        ShadowDialog.getLatestDialog().cancel();
        history.findViewById(R.id.button5).performClick();
        assertEquals("该时段无轨迹数据", ShadowToast.getTextOfLatestToast());
        ((SeekBar) history.findViewById(R.id.seekBar1)).setProgress(3);
        // The note still shows only the imei, so moving the seek bar changed nothing.
        assertEquals("868120145233004", ((TextView) history.findViewById(R.id.tv_note)).getText().toString());
    }

    @Test
    public void customEndBeforeStartIsRefused() {
        Dialog period = openCustomPeriod("2024-05-02");
        EditText end = (EditText) period.findViewById(R.id.shijiantime);
        // A touch-down on the end field is what opens the date-picker alert.
        end.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.dp)).updateDate(2024, 3, 30);
        picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("结束日期不能小于开始日期", ShadowToast.getTextOfLatestToast());
        // The refused date is not written; the end field keeps 2024-05-02.
        assertEquals("2024-05-02", end.getText().toString());
    }
}
