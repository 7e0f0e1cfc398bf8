/*
 * WebCMDViewActivity only forwards. settype chooses the next activity, which gets the imei,
 * password and device type, and then the activity finishes. DeviceTest.extras builds the base
 * intent.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebCMDViewActivityTest extends DeviceTest {

    @Test
    public void opensOnlineCommandsOrLxSettingsWithTheExtras() {
        Intent given = extras("868120145233002", "LX_X9A").putExtra("settype", 1);
        WebCMDViewActivity web = Robolectric.buildActivity(WebCMDViewActivity.class, given).setup().get();
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(PageOnlineCmdSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("868120145233002", next.getStringExtra("imei"));
        assertEquals("123456", next.getStringExtra("password"));
        assertEquals("LX_X9A", next.getStringExtra("devicetype"));
        // isFinishing shows the activity called finish() during its own start-up.
        assertTrue(web.isFinishing());

        // putExtra on the same intent replaces settype 1 with 4 and keeps the imei and device
        // type.
        web = Robolectric.buildActivity(WebCMDViewActivity.class, given.putExtra("settype", 4)).setup().get();
        next = shadowOf(web).getNextStartedActivity();
        assertEquals(PageX9ASettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("868120145233002", next.getStringExtra("imei"));
    }
}
