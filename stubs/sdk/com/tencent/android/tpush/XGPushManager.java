// Stand-in for the Tencent XG push SDK's XGPushManager (a push service, not served): registration
// answers through its callback at once, with a token made from the account; an empty account fails.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        if (account == null || account.length() == 0) {
            callback.onFail(account, -1, "account is empty");
        } else {
            callback.onSuccess("token_" + account, 0);
        }
    }
}
