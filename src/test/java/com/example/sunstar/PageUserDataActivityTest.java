/*
 * Opens the user data page from the main screen's button2_page4 and checks that four text views
 * show the logged-in user's name, fleet, phone and address. The phone and address appear with the
 * 电话: and 地址: prefixes. The data comes through the main screen's started intent, so this screen
 * needs no extras of its own.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PageUserDataActivityTest extends AppTest {

    @Test
    public void showsTheLoginsUserData() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        main.findViewById(R.id.button2_page4).performClick();
        PageUserDataActivity page = Robolectric
                .buildActivity(PageUserDataActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // textView4 holds the name and textView2 the fleet, while button1 and button2 are read as
        // text views.
        assertEquals("王经理", ((TextView) page.findViewById(R.id.textView4)).getText().toString());
        assertEquals("深圳测试车队", ((TextView) page.findViewById(R.id.textView2)).getText().toString());
        assertEquals("电话:13800138000", ((TextView) page.findViewById(R.id.button1)).getText().toString());
        assertEquals("地址:深圳市南山区科技园", ((TextView) page.findViewById(R.id.button2)).getText().toString());
    }
}
