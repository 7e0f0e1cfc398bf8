/*
 * Covers the fuel screen. It checks the values shown for the current car, a tank calibration
 * entered through an alert, and the same screen for another car picked in the car list. It also
 * checks a rejected lone decimal point and the two buttons that open nearby stations and fuel
 * records. openFuel waits until the application's shared car status and settings model hold the
 * wanted car and tank, then opens fuel from the main screen, which passes those shared values on.
 */
package com.example.sunstar;

import static com.example.sunstar.PageCarOBDActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import appserver.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PageFuelViewActivityTest extends DeviceTest {

    /** 油量 from the main screen, once the main screen has loaded the current car (59, 63). */
    private static PageFuelViewActivity openFuel(TabMainPageActivity main, String imei, double fuelTank) throws Exception {
        MapApplication app = MapApplication.getInstance();
        // The main screen loads the current car asynchronously; opening fuel earlier would show
        // the previous car's values.
        waitFor(() -> imei.equals(app.mcarStatusObject.imei) && app.mYCKCSetModel.fuelTank == fuelTank);
        main.findViewById(R.id.page3_button3).performClick();
        return Robolectric.buildActivity(PageFuelViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void fuelShowsTheCurrentCarsRangeConsumptionAndTankAndATankCalibrationIsStored() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        PageFuelViewActivity fuel = openFuel(main, "868120145233001", 60);
        // The numbers agree: 400 km at 7.5 l/100 km is 30 l left, which is 50% of the 60 l tank.
        assertEquals("400公里", text(fuel, R.id.textStatus));
        assertEquals("7.5升/100公里", text(fuel, R.id.textView22));
        assertEquals("60升", text(fuel, R.id.textView21));
        assertEquals("50%", text(fuel, R.id.textView3));

        fuel.findViewById(R.id.button2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("40");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // With the tank set to 40 l, the same 30 l becomes 30/40 = 75%.
        waitFor(() -> text(fuel, R.id.textView3).equals("75%"));
        assertEquals("40升", text(fuel, R.id.textView21));
        // The calibration is kept as a string in the car's yckc settings on the server.
        assertEquals("40", AppServer.data.getJSONObject("yckc").getJSONObject("868120145233001").getString("fuelTank"));

        // The car list picks the sub-user's car; its range uses the consumption of its car settings.
        PageCarListActivity list = PageCarListActivityTest.openCarList(main);
        // Tapping tree row 1 selects the sub-user, whose car list then holds a single car.
        PageCarListActivityTest.tree(list).performItemClick(null, 1, 1);
        waitFor(() -> PageCarListActivityTest.cars(list).getAdapter().getCount() == 1);
        PageCarListActivityTest.cars(list).performItemClick(null, 0, 0);
        // Robolectric does not pass results between separately built activities, so the car list's
        // result is handed to main explicitly.
        shadowOf(main).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        PageFuelViewActivity other = openFuel(main, "868120145233004", 50);
        assertEquals("250公里", text(other, R.id.textStatus));
        assertEquals("9升/100公里", text(other, R.id.textView22));
        assertEquals("50升", text(other, R.id.textView21));
        // For this car, 250 km at 9 l/100 km is 22.5 l, which is 45% of its 50 l tank.
        assertEquals("45%", text(other, R.id.textView3));
    }

    @Test
    public void aTankVolumeOfALoneDecimalPointLeavesTheTankAsItWas() throws Exception {
        PageFuelViewActivity fuel = Robolectric.buildActivity(PageFuelViewActivity.class,
                new Intent().putExtra("imei", "868120145233001")).setup().get();
        String tank = text(fuel, R.id.textView21);
        fuel.findViewById(R.id.button2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(".");
        // A lone "." is refused: the failure toast appears and the tank text keeps the value
        // captured before the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "修改设置失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(tank, text(fuel, R.id.textView21));
    }

    @Test
    public void gasStationsAndFuelRecordsOpenFromTheFuelView() {
        PageFuelViewActivity fuel = Robolectric.buildActivity(PageFuelViewActivity.class,
                new Intent().putExtra("imei", "868120145233001")).setup().get();
        fuel.findViewById(R.id.findbutton).performClick();
        Intent nearby = shadowOf(fuel).getNextStartedActivity();
        assertEquals(PageZuizongActivity.class.getName(), nearby.getComponent().getClassName());
        // The station search opens PageZuizongActivity with an id extra and a keyword extra.
        assertEquals("12", nearby.getStringExtra("id"));
        assertEquals("加油站", nearby.getStringExtra("keyword"));

        fuel.findViewById(R.id.addbutton).performClick();
        Intent records = shadowOf(fuel).getNextStartedActivity();
        assertEquals(PageMyOrderViewActivity.class.getName(), records.getComponent().getClassName());
        // Fuel records open for the same imei the fuel screen was started with.
        assertEquals("868120145233001", records.getStringExtra("imei"));
    }
}
