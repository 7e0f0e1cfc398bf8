// Stand-in for the Tencent QQ SDK's Tencent (a share service, not served): shareToQQ opens no QQ and
// keeps the last request's params for the host to read; no share result ever comes back.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    /** The params of the last shareToQQ, null before the first. */
    public static Bundle lastShare;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShare = params;
    }

    /** No QQ screen was started, so no result is QQ's: false, the listener is not called. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
