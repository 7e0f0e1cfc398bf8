/*
 * Checks the main screen as a real login opens it: the current-car label, the service phone from
 * the login data, tab clicks switching the ViewFlipper, and a ChangeIMEIReceiver broadcast
 * switching the current car.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TabMainPageActivityTest extends AppTest {

    /** The main screen as login opens it for the stand-in's user test13010. */
    static TabMainPageActivity openMainScreen() throws Exception {
        PageLoginActivity login = Robolectric.buildActivity(PageLoginActivity.class).setup().get();
        Intent main = PageLoginActivityTest.logIn(login, "test13010", "123456");
        // main is the intent login would start, so the screen gets the login's extras.
        return Robolectric.buildActivity(TabMainPageActivity.class, main).setup().get();
    }

    @Test
    public void tabsSwitchPagesAndCarListSetsCurrentCar() throws Exception {
        TabMainPageActivity main = openMainScreen();
        ViewFlipper pages = (ViewFlipper) main.findViewById(R.id.vPager);
        TextView car = (TextView) main.findViewById(R.id.textCarnumber);
        assertEquals("当前车辆:粤B12345", car.getText().toString());
        assertEquals("4008881234", MapApplication.getInstance().getSevicePhoneNo());

        main.findViewById(R.id.menu3).performClick();
        // menu3 shows child 2 and menu4 shows child 3, because children count from 0.
        assertEquals(2, pages.getDisplayedChild());
        main.findViewById(R.id.menu4).performClick();
        assertEquals(3, pages.getDisplayedChild());

        Intent picked = new Intent("ChangeIMEIReceiver").putExtra("imei", "868120145233002")
                .putExtra("devicetype", "LX_X9A").putExtra("CarName", "粤B67890");
        main.sendBroadcast(picked);
        // The label changes only once the broadcast is handled, so the test waits rather than
        // reading it once.
        waitFor(() -> car.getText().toString().equals("当前车辆:粤B67890"));
    }
}
