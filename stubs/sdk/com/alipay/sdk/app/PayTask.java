// Stand-in for the Alipay SDK's PayTask (a billing service, not served): it takes no payment and
// answers unpaid (resultStatus "6001", cancelled) unless a test set another status.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the status that payV2 answers from now on. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /**
     * Ignores orderInfo; Alipay's result map also holds result and memo entries.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", resultStatus);
        return result;
    }
}
