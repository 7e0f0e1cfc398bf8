/*
 * Exercises the default-settings screen of one device. Flags load into five checkboxes and a
 * confirmed change is stored. Fence radius and fuel cut go through text-entry alerts, and a reply
 * arriving after the screen is destroyed must show no dialog. open waits for the loaded flags,
 * replied polls the handler log for a message code, and enter types into the latest alert and
 * presses its negative button, which confirms.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import appserver.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class PageDefaultSettingActivityTest extends DeviceTest {
    static final String IMEI = "868120145233001";

    /** The screen once the device's flags ("1,0,1,0,0") have come. */
    static PageDefaultSettingActivity open() throws Exception {
        PageDefaultSettingActivity page = Robolectric.buildActivity(PageDefaultSettingActivity.class,
                extras(IMEI, "YCKC")).setup().get();
        // Boxes 1 and 3 match the set positions of "1,0,1,0,0", so both being checked means the
        // reply has been applied.
        waitFor(() -> page.checkBox1.isChecked() && page.checkBox3.isChecked());
        return page;
    }

    /** Runs the main looper until this screen's handler has taken the reply to request code. */
    static void replied(int code) throws InterruptedException {
        // The prefix keeps the trailing space, so waiting for code 3 cannot match a log for 30 or
        // 31.
        waitFor(() -> ShadowLog.getLogsForTag("handler").stream().anyMatch(log -> log.msg.startsWith("msg.what=" + code + " ")));
    }

    /** Types the text into the latest alert's field and confirms it. */
    static void enter(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void showsStoredFlagsAndStoresAChange() throws Exception {
        PageDefaultSettingActivity page = open();
        assertFalse(page.checkBox2.isChecked());

        // Clicking box 2 sets the second flag, so the stored string becomes "1,1,1,0,0"; the save
        // goes through only after the confirmation alert.
        page.checkBox2.performClick();
        page.button_mode_page_alarm.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> message().equals("新设置更新成功"));
        assertEquals("1,1,1,0,0", settings(IMEI).getString("setting"));
    }

    @Test
    public void storesFenceRadiusAndCutsFuelOnlyWithThePassword() throws Exception {
        PageDefaultSettingActivity page = open();
        page.button1_page5.performClick();
        enter("500");
        waitFor(() -> message().equals("电子围栏设置成功"));
        assertEquals("500", settings(IMEI).getString("radius"));

        page.button2_page5.performClick();
        enter("654321");
        // A wrong password leaves opt at "0"; only the correct password below sets it to "1".
        waitFor(() -> message().equals("输入密码错误"));
        assertEquals("0", settings(IMEI).getString("opt"));

        page.button2_page5.performClick();
        enter("123456");
        waitFor(() -> message().equals("断油电设置成功"));
        assertEquals("1", settings(IMEI).getString("opt"));
    }

    @Test
    public void replyAfterTheScreenIsClosedShowsNoDialog() throws Exception {
        ActivityController<PageDefaultSettingActivity> controller = Robolectric.buildActivity(
                PageDefaultSettingActivity.class, extras(IMEI, "YCKC")).setup();
        PageDefaultSettingActivity page = controller.get();
        // Waiting for code 30 lets the initial load finish before the fence request starts, so its
        // reply is not confused with the later one.
        replied(30);
        page.button1_page5.performClick();
        synchronized (AppServer.class) { // the stand-in answers once the screen is gone
            enter("500");
            shadowOf(page.getMainLooper()).idle();
            // The loading dialog must be showing before Back, so the test proves that closing the
            // screen dismisses it.
            assertTrue(page.GPSLoadingBar.isShowing());
            page.button_back_page_alarm.performClick();
            controller.pause().stop().destroy();
            assertFalse(page.GPSLoadingBar.isShowing());
        }
        replied(11);
        // Even after the code 11 reply is handled, the latest dialog is not showing, so the late
        // reply opened nothing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
