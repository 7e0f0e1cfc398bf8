package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import appserver.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class PageFuelViewActivityTest extends DeviceTest {

    @Test
    public void fuelShowsRangeConsumptionAndTankAndATankCalibrationIsStored() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        MapApplication app = MapApplication.getInstance();
        // The fuel view shows what the car settings (63) and the door view (59) loaded before.
        main.findViewById(R.id.page3_button5).performClick();
        Robolectric.buildActivity(PageYCKCSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        main.findViewById(R.id.page3_button1).performClick();
        ActivityController<PageCarDoorViewActivity> door = Robolectric
                .buildActivity(PageCarDoorViewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        waitFor(() -> app.mYCKCSetModel.fuelTank == 60 && app.mcarStatusObject.oilMass == 30);
        door.destroy();

        main.findViewById(R.id.page3_button3).performClick();
        PageFuelViewActivity fuel = Robolectric
                .buildActivity(PageFuelViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView percent = (TextView) fuel.findViewById(R.id.textView3);
        assertEquals("400公里", ((TextView) fuel.findViewById(R.id.textStatus)).getText().toString());
        assertEquals("7.5升/100公里", ((TextView) fuel.findViewById(R.id.textView22)).getText().toString());
        assertEquals("50%", percent.getText().toString());

        fuel.findViewById(R.id.button2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("40");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> percent.getText().toString().equals("75%"));
        assertEquals("40升", ((TextView) fuel.findViewById(R.id.textView21)).getText().toString());
        assertEquals("40", AppServer.data.getJSONObject("yckc").getJSONObject("868120145233001").getString("fuelTank"));
    }

    @Test
    public void gasStationsAndFuelRecordsOpenFromTheFuelView() {
        PageFuelViewActivity fuel = Robolectric.buildActivity(PageFuelViewActivity.class,
                new Intent().putExtra("imei", "868120145233001")).setup().get();
        fuel.findViewById(R.id.findbutton).performClick();
        Intent nearby = shadowOf(fuel).getNextStartedActivity();
        assertEquals(PageZuizongActivity.class.getName(), nearby.getComponent().getClassName());
        assertEquals("12", nearby.getStringExtra("id"));
        assertEquals("加油站", nearby.getStringExtra("keyword"));

        fuel.findViewById(R.id.addbutton).performClick();
        Intent records = shadowOf(fuel).getNextStartedActivity();
        assertEquals(PageMyOrderViewActivity.class.getName(), records.getComponent().getClassName());
        assertEquals("868120145233001", records.getStringExtra("imei"));
    }
}
