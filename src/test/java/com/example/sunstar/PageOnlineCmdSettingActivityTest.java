/*
 * Sends commands from PageOnlineCmdSettingActivity, built through extras with a device number and
 * a model. The tests read the answer through message(). button2 asks for the version, and button6
 * sets a centre number typed through PageDefaultSettingActivityTest.enter; settings then must hold
 * that number. An offline device gets the offline text. A reply that arrives after the screen is
 * destroyed must leave no dialog showing.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import appserver.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PageOnlineCmdSettingActivityTest extends DeviceTest {

    @Test
    public void commandsReachTheDeviceAndItsAnswerShows() throws Exception {
        PageOnlineCmdSettingActivity page = Robolectric.buildActivity(PageOnlineCmdSettingActivity.class,
                extras("868120145233001", "YCKC")).setup().get();
        page.button2.performClick();
        waitFor(() -> message().equals("版本:\r\nYCKC_V2.1.8"));

        page.button6.performClick();
        PageDefaultSettingActivityTest.enter("13912345678");
        waitFor(() -> message().equals("CENTER,A,13912345678 OK"));
        assertEquals("13912345678", settings("868120145233001").getString("center"));
    }

    @Test
    public void offlineDeviceGetsTheOfflineDialog() throws Exception {
        PageOnlineCmdSettingActivity page = Robolectric.buildActivity(PageOnlineCmdSettingActivity.class,
                extras("868120145233002", "LX_X9A")).setup().get();
        page.button2.performClick();
        waitFor(() -> message().equals("设备已离线，该指令只能用于设备在线的情况"));
    }

    @Test
    public void replyAfterTheScreenIsRecreatedShowsNoDialog() throws Exception {
        ActivityController<PageOnlineCmdSettingActivity> controller = Robolectric.buildActivity(
                PageOnlineCmdSettingActivity.class, extras("868120145233001", "YCKC")).setup();
        PageOnlineCmdSettingActivity page = controller.get();
        synchronized (AppServer.class) { // the stand-in answers once the screen is gone
            page.button2.performClick();
            // The screen is torn down inside the lock, right after the click, so the reply can
            // only meet a destroyed screen.
            controller.pause().stop().destroy();
            // Destroying the screen has already closed its loading bar.
            assertFalse(page.GPSLoadingBar.isShowing());
        }
        // The reply is awaited only after the lock is released. The latest dialog must then be
        // closed, so no dialog is shown for a screen that is gone.
        PageDefaultSettingActivityTest.replied(106);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
