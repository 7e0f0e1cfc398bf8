package com.example.sunstar;

import static com.example.sunstar.PageCarOBDActivityTest.nextStarted;
import static com.example.sunstar.PageCarOBDActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J16: the device details that the map's address opens (10). */
public class PageMapDeviceDataActivityTest extends AppTest {

    @After
    public void unpaid() {
        PayTask.setResultStatus("6001");
    }

    static Object content(Activity details, int row) {
        ListView list = (ListView) details.findViewById(R.id.listView1);
        return ((Map<?, ?>) list.getAdapter().getItem(row)).get("content");
    }

    @Test
    public void addressOpensTheDetailsAndTheNewNameComesBack() throws Exception {
        PageMapActivity map = PageMapActivityTest.open(PageMapActivityTest.mapOf(TabMainPageActivityTest.openMainScreen()));
        waitFor(() -> text(map, R.id.textView6).startsWith("地址:"));
        map.findViewById(R.id.textView6).performClick();
        Intent intent = nextStarted(map);
        PageMapDeviceDataActivity details = Robolectric.buildActivity(PageMapDeviceDataActivity.class, intent).setup().get();
        assertEquals(text(map, R.id.textView6).substring(3), text(details, R.id.textView4));
        assertEquals("粤B12345", text(details, R.id.textView1));
        assertEquals("2025-06-30", content(details, 1));
        assertEquals("100km/s", content(details, 6));

        details.findViewById(R.id.imageButton1).performClick();
        Intent rename = shadowOf(details).getNextStartedActivity();
        assertEquals(PageChangeNameActivity.class.getName(), rename.getComponent().getClassName());
        shadowOf(details).receiveResult(rename, Activity.RESULT_OK,
                new Intent().putExtra("name", "我的车").putExtra("plateNumber", "粤B99999"));
        assertEquals("我的车", text(details, R.id.textView1));
        assertEquals("粤B99999", text(details, R.id.textView2));
    }

    @Test
    public void onlyAPaidRenewalChangesTheExpiryDate() throws Exception {
        Intent intent = new Intent().putExtra("imei", "868120145233001").putExtra("platformExpire", "2025-06-30")
                .putExtra("address", "");
        PageMapDeviceDataActivity details = Robolectric.buildActivity(PageMapDeviceDataActivity.class, intent).setup().get();
        ListView list = (ListView) details.findViewById(R.id.listView1);
        list.performItemClick(null, 8, 8);
        Intent centre = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(2, centre.getIntExtra("settype", 0));

        WebCMDViewActivity unpaid = PagePayViewActivityTest.payInPaymentCentre(false);
        shadowOf(details).receiveResult(centre, shadowOf(unpaid).getResultCode(), shadowOf(unpaid).getResultIntent());
        assertEquals("订单支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("2025-06-30", content(details, 1));

        PayTask.setResultStatus("9000");
        WebCMDViewActivity paid = PagePayViewActivityTest.payInPaymentCentre(false);
        shadowOf(details).receiveResult(centre, shadowOf(paid).getResultCode(), shadowOf(paid).getResultIntent());
        assertEquals("2026-06-30", content(details, 1));
    }
}
