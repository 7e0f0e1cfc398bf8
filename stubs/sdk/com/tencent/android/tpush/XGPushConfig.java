// Stand-in for the Tencent XG push SDK's XGPushConfig (a push service, not served): it has no log to switch.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    public static void enableDebug(Context context, boolean enable) {
    }
}
