/*
 * Simulates JPush custom messages. push broadcasts ACTION_MESSAGE_RECEIVED with a content type,
 * message and extras, then idles the main looper so the receiver has run before the test reads
 * what it started. Plain messages open ShowDailogActivity, "alarm" messages open
 * PageAlarmMapClickActivity with fields taken from alarmAt's JSON, and "voice" messages are
 * forwarded as a mGetMediaReceiver broadcast. The second test keeps one map activity and delivers
 * later alarms through newIntent, checking that each alarm gets its own address and landmark text.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PushReceiverTest extends AppTest {

    /** Sends a pushed custom message as the push service does. */
    static void push(String contentType, String message, String extras) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_CONTENT_TYPE, contentType)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_EXTRA, extras);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The broadcast is only queued by sendBroadcast; idling runs the receiver, so the started
        // activity can be read right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messagesShowTheDialogAlarmsTheMapAndVoiceGoesToTheRecordings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty content type is handled as a plain message and shown in the dialog.
        push("", "平台将于今晚22:00维护", "{}");
        Intent shown = shadowOf(app).getNextStartedActivity();
        ShowDailogActivity dialog = Robolectric.buildActivity(ShowDailogActivity.class, shown).setup().get();
        assertEquals("平台将于今晚22:00维护", ((TextView) dialog.findViewById(R.id.showview)).getText().toString());

        push("alarm", "粤B12345 震动报警", alarmAt("22.5335", "113.9260"));
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(PageAlarmMapClickActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals("震动报警", alarm.getStringExtra("content"));
        assertEquals("22.5335", alarm.getStringExtra("la"));

        String voice = "{\"ret\":{\"msgList\":[{\"msgId\":9,\"sendTime\":\"2024-05-01 18:31:00\",\"msgType\":1,\"content\":\"\","
                + "\"timeLength\":8,\"sender\":\"868120145233001\",\"receiver\":\"test13010\",\"url\":\"9.amr\",\"position\":\"22.5335,113.9260\"}]}}";
        push("voice", "语音报警", voice);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast is the one the receiver sent for the voice message.
        Intent media = sent.get(sent.size() - 1);
        assertEquals("mGetMediaReceiver", media.getAction());
        // The voice payload is forwarded unchanged in the "extras" extra.
        assertEquals(voice, media.getStringExtra("extras"));
    }

    static String alarmAt(String la, String lo) {
        // Only the coordinates vary and every other field is fixed, so the alarms built here
        // differ by location alone.
        return "{\"name\":\"粤B12345\",\"content\":\"震动报警\",\"accsts\":\"0\",\"deviceSts\":\"0\",\"speed\":\"0\","
                + "\"overSpeed\":\"100\",\"time\":\"2024-05-01 18:30:00\",\"la\":\"" + la + "\",\"lo\":\"" + lo + "\"}";
    }

    @Test
    public void aLaterAlarmReusesTheMapWithItsOwnAddressAndLandmark() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the last keyword (加油站) finds a landmark near this alarm.
        push("alarm", "粤B12345 震动报警", alarmAt("22.5700", "113.9650"));
        ActivityController<PageAlarmMapClickActivity> map =
                Robolectric.buildActivity(PageAlarmMapClickActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        TextView address = (TextView) map.get().findViewById(R.id.textView7);
        waitFor(() -> address.getText().toString().equals("地址:深圳市南山区北环大道(距离深圳市南山区北环大道约111.19米)"));

        push("alarm", "粤B12345 震动报警", alarmAt("22.5335", "113.9260"));
        // newIntent delivers the alarm to the same activity instance, so the address view read
        // earlier is the one that gets updated.
        map.newIntent(shadowOf(app).getNextStartedActivity());
        waitFor(() -> address.getText().toString().equals("地址:深圳市南山区桃园路2号(距离深圳市南山区桃园路89号约282.69米)"));

        // At an ATM the landmark comes before the street: the earlier alarm's street is not shown with it.
        push("alarm", "粤B12345 震动报警", alarmAt("22.5380", "113.9300"));
        map.newIntent(shadowOf(app).getNextStartedActivity());
        // Right after newIntent the address is empty, so the previous alarm's text is not shown
        // while new lookups run.
        assertEquals("", address.getText().toString());
        // Runs main-looper tasks one at a time, at most five, and stops at the first non-empty
        // text. The assertion therefore sees the first text written for this alarm and not a later
        // one.
        for (int i = 0; i < 5 && address.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The expected text has an empty street part and holds only the landmark with its
        // distance.
        assertEquals("地址:(距离深圳市南山区科苑路约.0米)", address.getText().toString());
    }
}
