/*
 * Drives the X9A settings page directly through its public button fields and text field, using
 * DeviceTest's extras and settings helpers. The timed check, tracking and exit-tracking steps run
 * in order on one page. Each step waits for its success toast and then reads what settings(IMEI)
 * holds, so the exit step is seen resetting the "second" value stored by the tracking step.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PageX9ASettingActivityTest extends DeviceTest {
    static final String IMEI = "868120145233002";

    @Test
    public void timedCheckTrackingAndExitAreStored() throws Exception {
        PageX9ASettingActivity page = Robolectric.buildActivity(PageX9ASettingActivity.class,
                extras(IMEI, "LX_X9A")).setup().get();
        page.button2.performClick();
        Dialog timed = ShadowDialog.getLatestDialog();
        timed.findViewById(R.id.et_lay).performClick();
        // Tapping et_lay opens a time picker alert on top of the timed-check dialog.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((TimePicker) shadowOf(picker).getView()).setHour(8);
        ((TimePicker) shadowOf(picker).getView()).setMinute(5);
        // The picked time is applied through the negative button, and the field shows it
        // zero-padded as 08:05.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> page.kaishiriqi1.getText().toString().equals("08:05"));
        timed.findViewById(R.id.bt2).performClick();
        waitFor(() -> "定时查车指令执行成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The stored time joins hour and minute without a colon, followed by two empty fields.
        assertEquals("0805,,", settings(IMEI).getString("time"));

        page.button3.performClick();
        Dialog track = ShadowDialog.getLatestDialog();
        ((EditText) track.findViewById(R.id.et_time)).setText("2");
        track.findViewById(R.id.bt2).performClick();
        // The value 2 is refused with a toast checked at once, without waiting. The password is
        // filled in only for the second attempt.
        assertEquals("时间设置只能是大于3秒或者小于999秒", ShadowToast.getTextOfLatestToast());
        ((EditText) track.findViewById(R.id.et_time)).setText("30");
        ((EditText) track.findViewById(R.id.et_password)).setText("123456");
        track.findViewById(R.id.bt2).performClick();
        waitFor(() -> "追踪查车指令执行成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("30", settings(IMEI).getString("second"));

        page.button4.performClick();
        // The exit confirmation also proceeds through its negative button, and a successful exit
        // stores "second" as "0".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "退出追踪查车指令执行成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", settings(IMEI).getString("second"));
    }
}
