/*
 * Drives the login screen under Robolectric. The account goes into textView2, the password into
 * textView3, and button1 submits. A successful login appears as the next activity the screen
 * starts. The tests check the toasts for empty and wrong input, the extras passed to
 * TabMainPageActivity, and a remembered password that logs a fresh screen in without a click. They
 * also cover the saved-account popup, whose entries live in the "sunstar" preferences as a
 * Status_size count plus Status_0, Status_1 and so on.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PageLoginActivityTest extends AppTest {

    /**
     * Fills both fields and clicks submit. The next screen is not started at once, so the method
     * polls until a start is queued and then returns that intent.
     */
    static Intent logIn(PageLoginActivity login, String account, String password) throws Exception {
        ((EditText) login.findViewById(R.id.textView2)).setText(account);
        ((EditText) login.findViewById(R.id.textView3)).setText(password);
        login.findViewById(R.id.button1).performClick();
        // peekNextStartedActivity leaves the queued intent in place, so polling with it does not
        // lose the start that the following line takes.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, so a later peek on the same
        // screen sees only starts made after this login.
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void startShowsLoginScreen() {
        PageLoginActivity login = Robolectric.buildActivity(PageLoginActivity.class).setup().get();
        assertNotNull(MapApplication.getInstance());
        assertTrue(login.findViewById(R.id.button1).isShown());
    }

    @Test
    public void loginRefusesEmptyAndWrongThenOpensMainScreen() throws Exception {
        PageLoginActivity login = Robolectric.buildActivity(PageLoginActivity.class).setup().get();
        login.findViewById(R.id.button1).performClick();
        // With both fields blank the refusal toast is already there after the click, so it is read
        // without waiting.
        assertEquals("登录帐号或者密码 为空,请输入...", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.textView2)).setText("test13010");
        ((EditText) login.findViewById(R.id.textView3)).setText("wrong");
        login.findViewById(R.id.button1).performClick();
        // A filled but wrong password is refused only after the reply arrives, so the test waits
        // for the error toast instead of reading it at once.
        waitFor(() -> "登录帐号或者密码错误!".equals(ShadowToast.getTextOfLatestToast()));

        // The same screen, after both refusals, still logs in. The started intent carries the
        // reply in "ret" and the typed password in "password".
        Intent main = logIn(login, "test13010", "123456");
        assertEquals(TabMainPageActivity.class.getName(), main.getComponent().getClassName());
        // The reply must mention the device number 868120145233001, which the other screens of
        // these tests use as the current car.
        assertTrue(main.getStringExtra("ret").contains("868120145233001"));
        assertEquals("123456", main.getStringExtra("password"));
    }

    @Test
    public void rememberedPasswordLogsInAgainAtStart() throws Exception {
        PageLoginActivity login = Robolectric.buildActivity(PageLoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.checkBox2)).setChecked(true);
        // Both check boxes are ticked before this login. Together they make the next screen below
        // fill in the password and log in by itself.
        logIn(login, "test13010", "123456");

        // A second screen built in the same application reads what the first login saved. It must
        // show the password and queue a start with no click.
        PageLoginActivity again = Robolectric.buildActivity(PageLoginActivity.class).setup().get();
        assertEquals("123456", ((EditText) again.findViewById(R.id.textView3)).getText().toString());
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
    }

    @Test
    public void savedAccountsArePickedAndDeleted() throws Exception {
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("sunstar", Context.MODE_PRIVATE).edit();
        // Two accounts are written straight into the preferences, and commit stores them before
        // setup reads them. Index 0 is test13010 and index 1 is sub13011.
        prefs.putInt("Status_size", 2).putString("Status_0", "test13010").putString("Status_1", "sub13011").commit();
        ActivityController<PageLoginActivity> controller = Robolectric.buildActivity(PageLoginActivity.class).setup();
        // Window focus is delivered after setup, as on a device, before the account picker button
        // is clicked.
        controller.windowFocusChanged(true);
        PageLoginActivity login = controller.get();
        login.findViewById(R.id.btn_select).performClick();
        // The popup is not reachable through the activity, so it is taken as the latest popup
        // window recorded for the application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.list);

        // getView builds a fresh row for index 1. Clicking its text picks sub13011, which closes
        // the popup and fills the account field.
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_text).performClick();
        waitFor(() -> !popup.isShowing());
        assertEquals("sub13011", ((EditText) login.findViewById(R.id.textView2)).getText().toString());

        // Deleting row 0 removes test13010. The list drops to one row and the preferences are
        // rewritten: Status_size becomes 1 and sub13011 moves down to Status_0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delImage).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("sub13011", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_text)).getText());
        SharedPreferences saved = login.getSharedPreferences("sunstar", Context.MODE_PRIVATE);
        assertEquals(1, saved.getInt("Status_size", 0));
        assertEquals("sub13011", saved.getString("Status_0", null));
    }
}
