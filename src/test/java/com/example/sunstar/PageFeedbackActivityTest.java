/*
 * Sends feedback from the main screen's feedback button and checks that the server stores it under
 * the device's imei. It then sends with an empty imei to get the failure toast. send builds a
 * fresh screen from the given intent, types the text and submits.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import appserver.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PageFeedbackActivityTest extends DeviceTest {

    static void send(Intent intent, String text) {
        PageFeedbackActivity page = Robolectric.buildActivity(PageFeedbackActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.editText1)).setText(text);
        page.findViewById(R.id.button_mode_page_alarm).performClick();
    }

    @Test
    public void feedbackIsStoredAndARefusalReported() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        main.findViewById(R.id.button3_page4).performClick();
        send(shadowOf(main).getNextStartedActivity(), "地图加载有点慢");
        // The toast appears only after the asynchronous reply, so the test polls for it instead of
        // reading it once.
        waitFor(() -> "意见提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stored loginNo is the current car's imei, showing that the imei comes from the
        // intent the main screen started.
        assertEquals("868120145233001", AppServer.data.getJSONArray("feedback").getJSONObject(0).getString("loginNo"));
        assertEquals("地图加载有点慢", AppServer.data.getJSONArray("feedback").getJSONObject(0).getString("str"));

        // A user with no car sends an empty imei, which the server refuses.
        send(new Intent().putExtra("imei", ""), "没有车辆");
        waitFor(() -> "意见提交失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
