/*
 * Checks the car door view for the sub-user's car and the car status parser's handling of bad
 * data. mainScreenWithCar4 switches the main screen's current car with the same broadcast the car
 * list sends, so commands go to 868120145233004 only. The door test reads the lock, window and
 * trunk texts from the server's status, then sends a lock command and waits for the success tip.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import appserver.AppServer;

import com.example.sunstar.carviewcontroller.CarStatusObject;
import com.example.sunstar.carviewcontroller.LoadingView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PageCarDoorViewActivityTest extends AppTest {

    /**
     * The main screen with the sub-user's car 868120145233004 picked as the current car (as the car
     * list does), so that the commands sent here leave the other cars' command history alone.
     */
    static TabMainPageActivity mainScreenWithCar4() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        // The broadcast is delivered on the main looper, so idling is needed before the main
        // screen uses the new car.
        main.sendBroadcast(new Intent("ChangeIMEIReceiver").putExtra("imei", "868120145233004")
                .putExtra("devicetype", "GT06").putExtra("CarName", "粤B13579"));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void doorViewShowsCarStatusAndLocksTheCar() throws Exception {
        TabMainPageActivity main = mainScreenWithCar4();
        main.findViewById(R.id.page3_button1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent carries the switched car, which shows the broadcast took effect.
        assertEquals("868120145233004", intent.getStringExtra("imei"));
        ActivityController<PageCarDoorViewActivity> controller =
                Robolectric.buildActivity(PageCarDoorViewActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        PageCarDoorViewActivity door = controller.get();

        TextView lock = (TextView) door.findViewById(R.id.textStatus);
        // The status texts fill in after the server's reply, so the lock text is awaited first.
        waitFor(() -> lock.getText().toString().equals("已锁定"));
        assertEquals("车窗已关闭", ((TextView) door.findViewById(R.id.textwidow)).getText().toString());
        assertEquals("后备箱已打开", ((TextView) door.findViewById(R.id.texttrunk)).getText().toString());
        // The door drawing is shown and the window drawing hidden by default.
        assertEquals(View.VISIBLE, door.findViewById(R.id.cardoorview).getVisibility());
        assertEquals(View.GONE, door.findViewById(R.id.carwindowview).getVisibility());

        door.findViewById(R.id.buttonstart).performClick();
        // The loading view is running as soon as the command is sent, before any reply.
        assertTrue(((LoadingView) door.findViewById(R.id.mloadingview)).getloadstustus());
        TextView tip = (TextView) door.findViewById(R.id.texttip);
        waitFor(() -> tip.getText().toString().equals("锁车指令执行成功"));
        controller.destroy();
    }

    @Test
    public void statusWithoutCoordinatesShowsTheDataToast() throws Exception {
        // Copied through toString so the change leaves the server's stored status untouched.
        JSONObject status = new JSONObject(
                AppServer.data.getJSONObject("carStatus").getJSONObject("868120145233004").toString());
        // An empty latitude is the bad case; the parser answers with the data-problem toast
        // instead of throwing.
        status.put("imei", "868120145233004").put("la", "");
        // The status is wrapped under ret, as the parser reads it.
        new CarStatusObject().setDadaWith(new JSONObject().put("ret", status).toString(),
                RuntimeEnvironment.getApplication());
        assertEquals("一键控车数据有问题!", ShadowToast.getTextOfLatestToast());
    }
}
