/*
 * Drives the payment flow from end to end under Robolectric. A WebCMDViewActivity built with an
 * IMEI and settype 2 starts PagePayViewActivity. That pay screen is built from the started intent,
 * paid through its button, and its result is fed back to the centre, which then finishes and
 * starts PageOrderingViewActivity. payInPaymentCentre runs this chain and returns the finished
 * centre, and order builds the order screen from the centre's next started intent. The tests vary
 * the PayTask result status and the one-year or lifetime choice, and also cover Back and an
 * unknown IMEI.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PagePayViewActivityTest extends AppTest {

    @After
    public void unpaid() {
        // PayTask.setResultStatus is a static call, so the status it sets outlives a test.
        // Resetting it to "6001" after every test keeps the unpaid outcome as the default that
        // tests without their own setting expect.
        PayTask.setResultStatus("6001");
    }

    /** Opens the payment centre as the device details do (result 48), pays there and returns the centre. */
    static WebCMDViewActivity payInPaymentCentre(boolean lifetime) throws Exception {
        Intent given = new Intent().putExtra("imei", "868120145233001").putExtra("settype", 2);
        // Clears the application's queue of started activities, so the peek below sees only the
        // intent this centre starts and not one left over from earlier code.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        WebCMDViewActivity centre = Robolectric.buildActivity(WebCMDViewActivity.class, given).setup().get();
        // The centre starts the pay screen asynchronously, so the test polls until an intent is
        // queued instead of reading it at once.
        waitFor(() -> shadowOf(centre).peekNextStartedActivity() != null);
        Intent started = shadowOf(centre).getNextStartedActivity();
        assertEquals(PagePayViewActivity.class.getName(), started.getComponent().getClassName());
        // The pay screen is built from the exact intent the centre started, so it receives the
        // centre's extras; the plate label check shows they arrive.
        PagePayViewActivity pay = Robolectric.buildActivity(PagePayViewActivity.class, started).setup().get();
        assertEquals("粤B12345", text(pay, R.id.label_1));
        if (lifetime) {
            // radio2 selects the lifetime term; with no click the one-year choice stays selected.
            pay.findViewById(R.id.radio2).performClick();
        }
        pay.findViewById(R.id.button_mode_page_alarm).performClick();
        // Payment completes asynchronously, and the pay screen finishing shows that its result has
        // been set.
        waitFor(pay::isFinishing);
        // Passes the pay screen's result code and data to the centre as onActivityResult would.
        // This makes the centre set its own result and finish.
        shadowOf(centre).receiveResult(started, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertTrue(centre.isFinishing());
        return centre;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Call this only after payInPaymentCentre, and only once per centre, because
     * getNextStartedActivity removes the intent from the queue.
     */
    static PageOrderingViewActivity order(WebCMDViewActivity centre) {
        return Robolectric.buildActivity(PageOrderingViewActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
    }

    @Test
    public void oneYearHandsTheUnpaidStatusBackAndShowsTheOrder() throws Exception {
        WebCMDViewActivity centre = payInPaymentCentre(false);
        // A one-year order returns RESULT_OK with the unpaid status and a one-year expiry in
        // "newdata".
        assertEquals(Activity.RESULT_OK, shadowOf(centre).getResultCode());
        assertEquals("6001", shadowOf(centre).getResultIntent().getStringExtra("resultStatus"));
        assertEquals("2026-06-30", shadowOf(centre).getResultIntent().getStringExtra("newdata"));
        PageOrderingViewActivity order = order(centre);
        assertEquals("未支付", text(order, R.id.label2));
        assertEquals("一年", text(order, R.id.label3));
        assertEquals("868120145233001", text(order, R.id.label5));
        assertEquals("支付宝支付", text(order, R.id.tv_userid));
    }

    @Test
    public void paidWhenTheBillingStandInIsSetToPaid() throws Exception {
        // The status must be set before payInPaymentCentre, because the pay button is pressed
        // inside that helper.
        PayTask.setResultStatus("9000");
        WebCMDViewActivity centre = payInPaymentCentre(false);
        assertEquals("9000", shadowOf(centre).getResultIntent().getStringExtra("resultStatus"));
        assertEquals("2026-06-30", shadowOf(centre).getResultIntent().getStringExtra("newdata"));
        assertEquals("已支付", text(order(centre), R.id.label2));
    }

    @Test
    public void lifetimeOrderHasNoExpiry() throws Exception {
        WebCMDViewActivity centre = payInPaymentCentre(true);
        // The lifetime choice puts 终身 in "newdata" instead of a date, and the order screen shows
        // the same term.
        assertEquals("终身", shadowOf(centre).getResultIntent().getStringExtra("newdata"));
        assertEquals("终身", text(order(centre), R.id.label3));
    }

    @Test
    public void backGoesBackWithoutAnOrder() throws Exception {
        Intent given = new Intent().putExtra("imei", "868120145233001").putExtra("settype", 2);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        WebCMDViewActivity centre = Robolectric.buildActivity(WebCMDViewActivity.class, given).setup().get();
        waitFor(() -> shadowOf(centre).peekNextStartedActivity() != null);
        Intent started = shadowOf(centre).getNextStartedActivity();
        PagePayViewActivity pay = Robolectric.buildActivity(PagePayViewActivity.class, started).setup().get();
        // Back leaves without paying, so the centre reports result code 1 and starts no order
        // screen.
        pay.findViewById(R.id.button_back_page_alarm).performClick();
        shadowOf(centre).receiveResult(started, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals(1, shadowOf(centre).getResultCode());
        assertNull(shadowOf(centre).getNextStartedActivity());
    }

    @Test
    public void unknownDeviceGetsTheServersMessage() throws Exception {
        // Builds the pay screen directly, without the centre, and supplies the name and expiry
        // extras by hand for an IMEI the server reports as not existing.
        Intent given = new Intent().putExtra("imei", "000000000000000").putExtra("name", "x").putExtra("platformExpire", "2025-01-01");
        PagePayViewActivity pay = Robolectric.buildActivity(PagePayViewActivity.class, given).setup().get();
        pay.findViewById(R.id.button_mode_page_alarm).performClick();
        waitFor(() -> "设备000000000000000不存在".equals(ShadowToast.getTextOfLatestToast()));
        // A failed device lookup leaves the pay screen open; only the toast reports the failure.
        assertTrue(!pay.isFinishing());
    }
}
