/*
 * Walks the password change reached from the main screen's button. A wrong old password and a
 * mismatched confirmation each give a toast. A valid change then sends the user to login, finishes
 * both the main and change screens, empties the stored password and lets the new password log in.
 * enter fills the three fields and taps submit, so each call is one submit attempt on the same
 * page.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PageChangePasswordActivityTest extends DeviceTest {

    /**
     * Fields are found by id on each call, so repeated calls overwrite what the previous attempt
     * typed.
     */
    static void enter(PageChangePasswordActivity page, String old, String password, String confirm) {
        ((EditText) page.findViewById(R.id.editText1)).setText(old);
        ((EditText) page.findViewById(R.id.editText2)).setText(password);
        ((EditText) page.findViewById(R.id.editText3)).setText(confirm);
        page.findViewById(R.id.button_mode_page_alarm).performClick();
    }

    @Test
    public void changeIsCheckedThenTheNewPasswordLogsIn() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        main.findViewById(R.id.button1_page4).performClick();
        PageChangePasswordActivity page = Robolectric
                .buildActivity(PageChangePasswordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        enter(page, "111111", "abcdef", "abcdef");
        // A wrong old password is reported even though the new password and its confirmation
        // match.
        assertEquals("旧密码不正确", ShadowToast.getTextOfLatestToast());
        enter(page, "123456", "abcdef", "abcdeg");
        assertEquals("二次输入密码不一致", ShadowToast.getTextOfLatestToast());

        enter(page, "123456", "abcdef", "abcdef");
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(PageLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing() && page.isFinishing());
        // The saved password preference is set to "" rather than removed, since the null default
        // would otherwise be returned.
        assertEquals("", page.getSharedPreferences("sunstar", Context.MODE_PRIVATE).getString("password_str", null));

        PageLoginActivity again = Robolectric.buildActivity(PageLoginActivity.class, login).setup().get();
        // logIn returns the intent started after login; getting the main screen proves the new
        // password was accepted.
        Intent next = PageLoginActivityTest.logIn(again, "test13010", "abcdef");
        assertEquals(TabMainPageActivity.class.getName(), next.getComponent().getClassName());
    }
}
