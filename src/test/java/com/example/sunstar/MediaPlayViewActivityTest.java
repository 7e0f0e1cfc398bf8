/*
 * Tests the voice-message screen against AppServer: the list of recordings, playing a clip with
 * MediaPlayer through Robolectric's shadows, opening a recording's position on the alarm map,
 * sending a JT command behind the login password, and a pushed message adding a row. openVoiceList
 * builds the activity and waits for the two recordings the server holds; clip registers a playable
 * source, and play taps a row and advances the clock so preparation can end.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Each test starts from the activity that openVoiceList builds, and DeviceTest puts the server's
 * data back afterwards.
 */
public class MediaPlayViewActivityTest extends DeviceTest {
    MediaPlayViewActivity page;
    ListView list;

    /** The voice list as the device settings menu opens it for the stand-in's car 868120145233001. */
    @Before
    public void openVoiceList() throws Exception {
        // The extras match those the settings menu gives: device, type "0" and the login password.
        page = Robolectric.buildActivity(MediaPlayViewActivity.class, new Intent().putExtra("imei", "868120145233001")
                .putExtra("type", "0").putExtra("password", "123456")).setup().get();
        list = (ListView) page.findViewById(R.id.mdeialistView);
        // The rows arrive from a worker thread, so the test waits until both are listed.
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    View row(int position) {
        // Builds a fresh row view for the position, so each check reads what the adapter binds
        // now.
        return list.getAdapter().getView(position, null, list);
    }

    /** The host's media source for row 1: the clip at the sunstar.server address, ready after preparation ms. */
    static DataSource clip(int preparation) {
        DataSource clip = DataSource.toDataSource("http://127.0.0.1:8088/upload/audios/868120145233001_2.amr");
        // Registers the source with a 15000 ms duration and the given preparation delay; a source
        // never registered cannot be opened.
        ShadowMediaPlayer.addMediaInfo(clip, new ShadowMediaPlayer.MediaInfo(15000, preparation));
        return clip;
    }

    /** Taps the row and lets the clip's preparation end; returns the player's shadow. */
    ShadowMediaPlayer play(int position, ShadowMediaPlayer[] player) {
        // Robolectric's player shadow is caught through the create listener that each test sets.
        list.performItemClick(row(position), position, position);
        // Advancing 2 s lets a preparation of up to 2000 ms complete and playback start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return player[0];
    }

    @Test
    public void rowsShowTheRecordingsAndATapPlaysTheClip() {
        // Row 1 shows its 15 s length as "15''" and its send time as hours and minutes.
        assertEquals("15''", ((TextView) row(1).findViewById(R.id.timelength_tv)).getText().toString());
        assertEquals("09:40", ((TextView) row(1).findViewById(R.id.time_tv)).getText().toString());
        DataSource clip = clip(2000);
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Keeps the shadow of the player the tap creates, to read its source and state afterwards.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);

        long tap = SystemClock.uptimeMillis();
        list.performItemClick(row(1), 1, 1);
        // the tap returns at once; the clip starts once it is fetched
        assertEquals(tap, SystemClock.uptimeMillis());
        // With a 2000 ms preparation, the clip plays only after the full 2 s have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The player was given exactly the registered source for row 1.
        assertEquals(clip, player[0].getDataSource());
        assertTrue(player[0].isReallyPlaying());
    }

    @Test
    public void aClipThatCannotBeOpenedPlaysOnTheNextTapOnceItCan() {
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        // The source is not registered yet, so the player cannot open it and does not play.
        assertFalse(play(1, player).isReallyPlaying()); // no such source yet
        // Registering the source with no preparation delay makes the next tap able to play it.
        clip(0);
        assertTrue(play(1, player).isReallyPlaying());
    }

    @Test
    public void aClipThatFailsWhilePlayingPlaysAgainOnTheNextTap() {
        clip(0);
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        assertTrue(play(1, player).isReallyPlaying());
        // Fires the player's error callback as if playback had broken.
        player[0].invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The error shows this toast, and the following tap must start playing again.
        assertEquals("音频获取失败", ShadowToast.getTextOfLatestToast());
        assertTrue(play(1, player).isReallyPlaying());
    }

    @Test
    public void positionOpensTheAlarmMap() throws Exception {
        // Row 0's position text opens the alarm map with that recording's coordinates.
        row(0).findViewById(R.id.position_tv).performClick();
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(PageAlarmMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("22.540503", map.getStringExtra("la"));
        assertEquals("113.934528", map.getStringExtra("lo"));
        // Starting the map activity with the same intent checks that it reads the time and address
        // from it.
        PageAlarmMapActivity alarm = Robolectric.buildActivity(PageAlarmMapActivity.class, map).setup().get();
        assertEquals("时间:2024-05-03 08:15:20", PageGenzongActivityTest.infoText(alarm, R.id.textView4));
        // The address is filled in after a lookup, so the test waits for it rather than reading it
        // at once.
        waitFor(() -> PageGenzongActivityTest.infoText(alarm, R.id.textView7).startsWith("地址:深圳"));
    }

    @Test
    public void jtCommandNeedsTheLoginPassword() throws Exception {
        // Opens the JT dialog, which asks for a value and the password.
        page.findViewById(R.id.button_update_page_alarm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_time)).setText("30");
        ((EditText) dialog.findViewById(R.id.et_password)).setText("654321");
        dialog.findViewById(R.id.bt2).performClick();
        // A password other than the login password is refused with this toast.
        assertEquals("输入的密码不正确", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.et_password)).setText("123456");
        dialog.findViewById(R.id.bt2).performClick();
        // The correct password sends "JT,30", and the reply appears as the latest dialog's
        // message.
        waitFor(() -> message().equals("JT,30 OK"));
        JSONArray commands = AppServer.data.getJSONArray("commands");
        // The server records the command last in its commands array.
        assertEquals("JT,30", commands.getJSONObject(commands.length() - 1).getString("order_name"));
    }

    @Test
    public void pushedVoiceMessageAddsARow() throws Exception {
        String pushed = "{\"ret\":{\"msgList\":[{\"msgId\":3,\"sendTime\":\"2024-05-03 10:05:00\",\"msgType\":1,"
                + "\"content\":\"语音报警\",\"timeLength\":6,\"sender\":\"868120145233001\",\"receiver\":\"test13010\","
                + "\"url\":\"868120145233001_3.amr\",\"position\":\"22.5,113.9\"}]}}";
        // Sends the push as the broadcast the activity listens for, with the message list as JSON
        // in "extras".
        page.sendBroadcast(new Intent("mGetMediaReceiver").putExtra("extras", pushed));
        // The pushed message becomes a third row, showing its send time as "10:05".
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("10:05", ((TextView) row(2).findViewById(R.id.time_tv)).getText().toString());
    }
}
