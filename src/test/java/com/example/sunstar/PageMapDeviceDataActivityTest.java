/*
 * Tests PageMapDeviceDataActivity, the device details that the map's address line opens, and the
 * paid renewals started from its rows. content reads the "content" value of a row map from
 * listView1's adapter, which is how the tests see the platform expiry in row 1 and the traffic
 * card expiry in row 2. PayTask's result status decides whether a payment succeeds; the tests
 * switch it to "9000" for a paid order. Each child screen's result code and intent are handed back
 * to the details by hand with receiveResult.
 */
package com.example.sunstar;

import static com.example.sunstar.PageCarOBDActivityTest.nextStarted;
import static com.example.sunstar.PageCarOBDActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The device details that the map's address opens (request 10). */
public class PageMapDeviceDataActivityTest extends AppTest {

    /**
     * Runs after every test, even a failing one, so a paid status set by one test never carries
     * into the next.
     */
    @After
    public void unpaid() {
        PayTask.setResultStatus("6001");
    }

    static Object content(Activity details, int row) {
        ListView list = (ListView) details.findViewById(R.id.listView1);
        // Rows of the list are maps, so the value is taken by key rather than read from a view.
        return ((Map<?, ?>) list.getAdapter().getItem(row)).get("content");
    }

    /**
     * Kept as a field so a test can compare the map's address line with what the details show.
     */
    private PageMapActivity map;

    /** From login: 车辆地图, then the address line opens the current car's details. */
    private PageMapDeviceDataActivity openDetails() throws Exception {
        map = PageMapActivityTest.open(PageMapActivityTest.mapOf(TabMainPageActivityTest.openMainScreen()));
        // Clicking before the lookup has filled the line could pass an empty address, so the test
        // waits for the prefix first.
        waitFor(() -> text(map, R.id.textView6).startsWith("地址:"));
        map.findViewById(R.id.textView6).performClick();
        return Robolectric.buildActivity(PageMapDeviceDataActivity.class, nextStarted(map)).setup().get();
    }

    @Test
    public void addressOpensTheDetailsAndTheNewNameComesBack() throws Exception {
        PageMapDeviceDataActivity details = openDetails();
        // substring(3) drops the three characters of "地址:", so the details must show exactly the
        // address that follows it on the map.
        assertEquals(text(map, R.id.textView6).substring(3), text(details, R.id.textView4));
        assertEquals("粤B12345", text(details, R.id.textView1));
        assertEquals("2025-06-30", content(details, 1));
        assertEquals("100km/s", content(details, 6));

        details.findViewById(R.id.imageButton1).performClick();
        Intent rename = shadowOf(details).getNextStartedActivity();
        assertEquals(PageChangeNameActivity.class.getName(), rename.getComponent().getClassName());
        // The rename screen's result carries name and plateNumber. These must replace the title in
        // textView1 and the plate in textView2.
        shadowOf(details).receiveResult(rename, Activity.RESULT_OK,
                new Intent().putExtra("name", "我的车").putExtra("plateNumber", "粤B99999"));
        assertEquals("我的车", text(details, R.id.textView1));
        assertEquals("粤B99999", text(details, R.id.textView2));
    }

    @Test
    public void onlyAPaidRenewalChangesTheExpiryDate() throws Exception {
        // The details are built directly from an intent, without the map. The expiry is 2025-06-30
        // and the address is empty.
        Intent intent = new Intent().putExtra("imei", "868120145233001").putExtra("platformExpire", "2025-06-30")
                .putExtra("address", "");
        PageMapDeviceDataActivity details = Robolectric.buildActivity(PageMapDeviceDataActivity.class, intent).setup().get();
        ListView list = (ListView) details.findViewById(R.id.listView1);
        // Row 8 opens the payment centre for a result, with settype 2.
        list.performItemClick(null, 8, 8);
        Intent centre = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(2, centre.getIntExtra("settype", 0));

        WebCMDViewActivity unpaid = PagePayViewActivityTest.payInPaymentCentre(false);
        // An unpaid result shows the failure toast and leaves row 1 at 2025-06-30.
        shadowOf(details).receiveResult(centre, shadowOf(unpaid).getResultCode(), shadowOf(unpaid).getResultIntent());
        assertEquals("订单支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("2025-06-30", content(details, 1));

        PayTask.setResultStatus("9000");
        WebCMDViewActivity paid = PagePayViewActivityTest.payInPaymentCentre(false);
        // A paid result adds one year, so 2025-06-30 becomes 2026-06-30.
        shadowOf(details).receiveResult(centre, shadowOf(paid).getResultCode(), shadowOf(paid).getResultIntent());
        assertEquals("2026-06-30", content(details, 1));
    }

    /** Pays the data fee from the traffic-card row and hands its result back to the details. */
    private static void payDataFee(PageMapDeviceDataActivity details) throws Exception {
        ((ListView) details.findViewById(R.id.listView1)).performItemClick(null, 2, 2);
        // Row 2 opens PagePayViewActivity for a result. The pay screen shows the data-fee title,
        // the plate and the current traffic expiry, and hides radio2.
        Intent started = shadowOf(details).getNextStartedActivityForResult().intent;
        PagePayViewActivity pay = Robolectric.buildActivity(PagePayViewActivity.class, started).setup().get();
        assertEquals("购买设备流量费", text(pay, R.id.title_label));
        assertEquals("粤B12345", text(pay, R.id.label_1));
        // The pay screen reads 2026-06-30 on both calls, because the first payment in the test
        // below fails and leaves the date unchanged.
        assertEquals("2026-06-30", text(pay, R.id.label_3));
        assertEquals(View.GONE, pay.findViewById(R.id.radio2).getVisibility());
        pay.findViewById(R.id.button_mode_page_alarm).performClick();
        // Paying finishes the screen only after the payment outcome, so the test waits for
        // isFinishing before taking its result code and intent.
        waitFor(pay::isFinishing);
        shadowOf(details).receiveResult(started, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    @Test
    public void dataFeeFromTheTrafficCardRowChangesItOnlyWhenPaid() throws Exception {
        PageMapDeviceDataActivity details = openDetails();
        payDataFee(details);
        assertEquals("订单支付失败", ShadowToast.getTextOfLatestToast());
        // The unpaid first attempt keeps 2026-06-30. The paid second one moves it a year on to
        // 2027-06-30.
        assertEquals("2026-06-30", content(details, 2));

        PayTask.setResultStatus("9000");
        payDataFee(details);
        assertEquals("订单支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2027-06-30", content(details, 2));
    }
}
