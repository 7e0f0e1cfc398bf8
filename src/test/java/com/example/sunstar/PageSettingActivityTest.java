/*
 * Checks the settings menu reached from the map's button5. opened clicks a button and pops the
 * intent that click started, and screen reduces that intent to its short class name. The test
 * walks each menu button for a user login. It then rebuilds the menu from copies of the same
 * intent, once with devicetype LX_X9A and once with type "1", to show the buttons that depend on
 * these extras.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The device settings menu, from the map's 设置 button. */
public class PageSettingActivityTest extends AppTest {

    /** The screen that the button opens. */
    static Intent opened(Activity menu, int button) {
        menu.findViewById(button).performClick();
        // Pops the intent rather than peeking, so each call returns the screen this click started
        // and not an older queued one.
        return shadowOf(menu).getNextStartedActivity();
    }

    static String screen(Intent intent) {
        // The short class name is relative to the package, which is why the expected values begin
        // with a dot.
        return intent.getComponent().getShortClassName();
    }

    @Test
    public void menuOpensEachSettingScreenOfTheCar() throws Exception {
        PageMapActivity map = PageMapActivityTest.open(PageMapActivityTest.mapOf(TabMainPageActivityTest.openMainScreen()));
        Intent intent = opened(map, R.id.button5);
        PageSettingActivity menu = Robolectric.buildActivity(PageSettingActivity.class, intent).setup().get();
        // With the default device type, button3 is hidden; it becomes visible with LX_X9A below.
        assertEquals(View.GONE, menu.findViewById(R.id.button3).getVisibility());
        Intent defaults = opened(menu, R.id.button2);
        assertEquals(".PageDefaultSettingActivity", screen(defaults));
        assertEquals("868120145233001", defaults.getStringExtra("imei"));
        assertEquals("123456", defaults.getStringExtra("password"));
        Intent online = opened(menu, R.id.button4);
        assertEquals(".WebCMDViewActivity", screen(online));
        // The online button opens WebCMDViewActivity with settype 1, while LX_X9A's button3 uses
        // settype 4.
        assertEquals(1, online.getIntExtra("settype", 0));
        assertEquals(".PageCheckCMDActivity", screen(opened(menu, R.id.button6)));
        assertEquals(".MediaPlayViewActivity", screen(opened(menu, R.id.button7)));
        // The login is a user's (type "0"), not a YCKC device's.
        menu.findViewById(R.id.button5).performClick();
        assertEquals("不是一键控车的设备号登陆,无法使用蓝牙功能", ShadowToast.getTextOfLatestToast());

        PageSettingActivity lx = Robolectric.buildActivity(PageSettingActivity.class,
                new Intent(intent).putExtra("devicetype", "LX_X9A")).setup().get();
        assertEquals(View.VISIBLE, lx.findViewById(R.id.button3).getVisibility());
        assertEquals(4, opened(lx, R.id.button3).getIntExtra("settype", 0));

        PageSettingActivity yckc = Robolectric.buildActivity(PageSettingActivity.class,
                new Intent(intent).putExtra("type", "1")).setup().get();
        // With type "1", the Bluetooth button opens PageBLESettingActivity instead of showing the
        // refusal toast.
        assertEquals(".PageBLESettingActivity", screen(opened(yckc, R.id.button5)));
    }
}
