/*
 * Tests the remote start screen opened from the main screen's page3_button2. One test uses the
 * main screen set up for car 4: it waits for the engine status, picks a run time on the seek bar,
 * starts the engine, and checks the command text logged under "LoadingView:sendCMD106with". The
 * other test taps a bottom menu tab on the remote screen and feeds its result code to the main
 * screen, which switches its ViewFlipper page. Each test destroys its controller, so the activity
 * goes through onDestroy before the next test.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class PageRemoteCarViewActivityTest extends AppTest {

    @Test
    public void remoteStartSendsTheChosenMinutes() throws Exception {
        TabMainPageActivity main = PageCarDoorViewActivityTest.mainScreenWithCar4();
        main.findViewById(R.id.page3_button2).performClick();
        ActivityController<PageRemoteCarViewActivity> controller = Robolectric
                .buildActivity(PageRemoteCarViewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PageRemoteCarViewActivity remote = controller.get();
        TextView engine = (TextView) remote.findViewById(R.id.textStatus);
        waitFor(() -> engine.getText().toString().equals("已启动"));

        ((SeekBar) remote.findViewById(R.id.seekBar)).setProgress(20);
        // Progress 20 is shown as 30分钟, and the same 30 is the minute value that the start command
        // carries.
        assertEquals("30分钟", ((TextView) remote.findViewById(R.id.texttime)).getText().toString());
        remote.findViewById(R.id.buttonstart).performClick();
        TextView tip = (TextView) remote.findViewById(R.id.texttip);
        waitFor(() -> tip.getText().toString().equals("发动机启动指令执行成功"));
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("LoadingView:sendCMD106with");
        // Reads the sent command back from the log. The last entry is the newest, and its prefix
        // holds the chosen minutes and car 4's IMEI.
        assertTrue(sent.get(sent.size() - 1).msg.startsWith("EVOSTART,30,868120145233004,"));
        controller.destroy();
    }

    @Test
    public void tabTapOnCarScreenSwitchesMainScreenPage() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        main.findViewById(R.id.page3_button2).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<PageRemoteCarViewActivity> controller =
                Robolectric.buildActivity(PageRemoteCarViewActivity.class, intent).setup();
        PageRemoteCarViewActivity remote = controller.get();

        remote.findViewById(R.id.menu4).performClick();
        // Tapping menu4 finishes the remote screen. Its result code is passed on without a data
        // intent, and the main screen then shows child 3 of vPager.
        assertTrue(remote.isFinishing());
        shadowOf(main).receiveResult(intent, shadowOf(remote).getResultCode(), null);
        assertEquals(3, ((ViewFlipper) main.findViewById(R.id.vPager)).getDisplayedChild());
        controller.destroy();
    }
}
