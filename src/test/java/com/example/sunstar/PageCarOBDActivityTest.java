/*
 * Walks through OBD activation screen by screen, from the main screen's entry to the final
 * pairing. openObd switches the current car by broadcast when asked, clicks the entry and returns
 * the intent the main screen starts; nextStarted and text are shared helpers that other car tests
 * import. Each test builds the next screen from the intent the previous one started, so the extras
 * handed on (imei, vin, brand, car, year, model, commands) are checked at each step.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.sunstar.cartpyepage.AssortView;

import appserver.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** OBD activation, step by step from the main screen's OBD激活 entry. */
public class PageCarOBDActivityTest extends DeviceTest {

    /** Clicks OBD激活 for the car (null: the login's current car) and returns the screen it opens. */
    static Intent openObd(TabMainPageActivity main, String imei) throws Exception {
        // Null keeps the current car; otherwise the same broadcast the car list sends switches it
        // first.
        if (imei != null) {
            main.sendBroadcast(new Intent("ChangeIMEIReceiver").putExtra("imei", imei));
            shadowOf(Looper.getMainLooper()).idle();
        }
        main.findViewById(R.id.page3_button8).performClick();
        // The entry starts its next screen only after a server reply, so the intent is awaited.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    static Intent nextStarted(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void zeroShowsRemainingCountAndNoneLeftBlocksContinue() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        PageCarOBDZeroActivity zero = Robolectric.buildActivity(PageCarOBDZeroActivity.class, openObd(main, null)).setup().get();
        // Car 1 has 2 activations left and shows its VIN.
        assertEquals("剩余激活次数:2次", text(zero, R.id.textView1));
        assertEquals("LFV2A21K6A3045678", text(zero, R.id.textView4));
        zero.findViewById(R.id.button_next).performClick();
        PageCarOBDFirstActivity first = Robolectric.buildActivity(PageCarOBDFirstActivity.class, nextStarted(zero)).setup().get();
        first.findViewById(R.id.button_next).performClick();
        Intent model = nextStarted(first);
        assertEquals(PageCarOBDActivity.class.getName(), model.getComponent().getClassName());
        assertEquals("868120145233001", model.getStringExtra("imei"));

        PageCarOBDZeroActivity none = Robolectric.buildActivity(PageCarOBDZeroActivity.class,
                openObd(main, "868120145233003")).setup().get();
        // Car 3 has none left: next is not clickable and the buy button is shown instead.
        assertEquals("剩余激活次数:0次", text(none, R.id.textView1));
        assertFalse(none.findViewById(R.id.button_next).isClickable());
        assertTrue(none.findViewById(R.id.button_buy).isShown());
    }

    @Test
    public void brandPickerGroupsChineseBrandsByPinyinAndLetterBarJumps() throws Exception {
        PageCarOBDActivity obd = Robolectric.buildActivity(PageCarOBDActivity.class,
                new Intent().putExtra("imei", "868120145233001")).setup().get();
        obd.findViewById(R.id.car_obd_brand).performClick();
        PageCarOBDBrandActivity picker = Robolectric.buildActivity(PageCarOBDBrandActivity.class, nextStarted(obd)).setup().get();
        ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.elist);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Groups are joined as letter:count so one assertion covers their order and sizes.
        String groups = "";
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            groups += adapter.getGroup(i) + ":" + adapter.getChildrenCount(i) + " ";
        }
        assertEquals("A:1 B:5 D:1 F:2 J:2 M:1 R:1 X:1 ", groups);
        // Child 3 of group B is 比亚迪, placed under B by its pinyin.
        assertEquals("比亚迪", adapter.getChild(1, 3).toString());

        AssortView bar = (AssortView) picker.findViewById(R.id.assort);
        // The bar has 27 equal cells, # then A to Z, so 6.5 cells down is the middle of cell 6,
        // the F cell.
        float y = bar.getHeight() * 6.5f / 27; // "#", A..E above F
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Touching F scrolls the list so group F is the top visible group.
        long top = list.getExpandableListPosition(list.getFirstVisiblePosition());
        assertEquals("F", adapter.getGroup(ExpandableListView.getPackedPositionGroup(top)));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));

        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 3)), 0);
        // The picker answers with result code 35, the same code the activation test hands back.
        assertEquals(35, shadowOf(picker).getResultCode());
        assertEquals("比亚迪", shadowOf(picker).getResultIntent().getStringExtra("brand"));
        assertEquals("BY01", shadowOf(picker).getResultIntent().getStringExtra("command"));
    }

    @Test
    public void activationNeedsBrandThenGoesToSelfCheck() throws Exception {
        PageCarOBDActivity obd = Robolectric.buildActivity(PageCarOBDActivity.class,
                new Intent().putExtra("imei", "868120145233001").putExtra("vin", "LFV2A21K6A3045678")).setup().get();
        obd.findViewById(R.id.button_jihuo).performClick();
        // Activation is refused until a brand is picked.
        assertEquals("请先选择车型", ShadowToast.getTextOfLatestToast());

        obd.findViewById(R.id.car_obd_brand).performClick();
        shadowOf(obd).receiveResult(nextStarted(obd), 35, new Intent().putExtra("brand", "大众").putExtra("command", "VW01"));
        obd.findViewById(R.id.car_obd_car).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("速腾");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        obd.findViewById(R.id.button_jihuo).performClick();
        Intent four = nextStarted(obd);
        assertEquals(PageCarOBDFourActivity.class.getName(), four.getComponent().getClassName());
        assertEquals("LFV2A21K6A3045678", four.getStringExtra("vin"));
        assertEquals("大众", four.getStringExtra("brand"));
        assertEquals("速腾", four.getStringExtra("car"));
        // No year was picked, so it goes on as the not-selected text.
        assertEquals("未选择", four.getStringExtra("year"));
    }

    /**
     * Extras of a car with every model field filled, as the self-check and pairing screens read
     * them.
     */
    static Intent car(String imei) {
        return new Intent().putExtra("imei", imei).putExtra("vin", "LBVCU3106DS123456").putExtra("brand", "大众")
                .putExtra("car", "速腾").putExtra("year", "2020").putExtra("model", "1.4T");
    }

    @Test
    public void selfCheckShowsProblemCountOfTriedCommand() throws Exception {
        PageCarOBDFourActivity four = Robolectric.buildActivity(PageCarOBDFourActivity.class, car("868120145233004")).setup().get();
        TextView problems = (TextView) four.findViewById(R.id.textView4);
        waitFor(problems::isShown);
        // The first check reports 2 problems, with checkbox 2 unticked and checkbox 3 ticked.
        assertEquals("发现2项问题", problems.getText().toString());
        assertFalse(((CheckBox) four.findViewById(R.id.checkBox2)).isChecked());
        assertTrue(((CheckBox) four.findViewById(R.id.checkBox3)).isChecked());

        // Checking again tries another command, which finds no problems.
        four.findViewById(R.id.button_again).performClick();
        waitFor(problems::isShown);
        assertEquals("发现0项问题", problems.getText().toString());
        four.findViewById(R.id.button_next).performClick();
        four.findViewById(R.id.button_next).performClick();
        Intent five = nextStarted(four);
        // The pairing screen receives the command that passed and the A commands as a JSON array.
        assertEquals("B-VW-02", five.getStringExtra("cmdB"));
        assertEquals("[{\"cmd\":\"A-VW-01\"},{\"cmd\":\"A-VW-02\"}]", five.getStringExtra("cmdA_list"));
    }

    @Test
    public void commandListTimeoutClosesItsLoadingDialog() throws Exception {
        // Without brand data the command list request fails and the timeout toast appears.
        AppServer.data.remove("obdBrands"); // the stand-in fails request 37
        Robolectric.buildActivity(PageCarOBDFourActivity.class, car("868120145233004")).setup();
        waitFor(() -> "通讯超时,请检测网络".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must close on failure as well as on success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pairingAndActivationSucceedAndCountDrops() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        // The remaining count before pairing, read from the entry intent's num extra.
        int before = Integer.parseInt(openObd(main, "868120145233004").getStringExtra("num"));
        Intent intent = car("868120145233004").putExtra("cmdB", "B-VW-02")
                .putExtra("cmdA_list", "[{\"cmd\":\"A-VW-01\"},{\"cmd\":\"A-VW-02\"}]");
        PageCarOBDFiveActivity five = Robolectric.buildActivity(PageCarOBDFiveActivity.class, intent).setup().get();
        // The first find-car command fails; button_again sends it once more and it succeeds.
        waitFor(() -> "找车指令发送失败!".equals(ShadowToast.getTextOfLatestToast()));

        five.findViewById(R.id.button_again).performClick();
        waitFor(() -> "找车指令发送成功!".equals(ShadowToast.getTextOfLatestToast()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        five.findViewById(R.id.button_next).performClick();
        waitFor(() -> "车辆激活成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(five.isFinishing());
        // A successful activation uses up exactly one count.
        assertEquals(before - 1, Integer.parseInt(openObd(main, "868120145233004").getStringExtra("num")));
    }

    @Test
    public void secondShowsVinAndGoesToModelPage() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        PageCarOBDSecondActivity second = Robolectric.buildActivity(PageCarOBDSecondActivity.class,
                openObd(main, "868120145233002")).setup().get();
        // The sure button shows once the VIN has loaded.
        waitFor(() -> second.findViewById(R.id.button_sure).isShown());
        assertEquals("LSGJA52U7BS123456", text(second, R.id.textView2));
        second.findViewById(R.id.button_sure).performClick();
        Intent model = nextStarted(second);
        assertEquals(PageCarOBDActivity.class.getName(), model.getComponent().getClassName());
        assertEquals("LSGJA52U7BS123456", model.getStringExtra("vin"));
    }
}
