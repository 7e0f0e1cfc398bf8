/*
 * Opens the map through login and the main screen, then taps share. In the dialog it picks a
 * validity before each share button. The QQ and WeChat stubs keep the last thing sent, and the
 * test reads it back.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Sharing the car's live position from the map, to QQ or WeChat, valid for the time chosen. */
public class ShareDailogTest extends AppTest {

    @Test
    public void shareSendsTheCarsLinkWithTheValidityChosen() throws Exception {
        PageMapActivity map = PageMapActivityTest.open(PageMapActivityTest.mapOf(TabMainPageActivityTest.openMainScreen()));
        map.findViewById(R.id.share_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // jtime varies, so the URL is checked only by its fixed start and its validTime end.
        String link = "http://share.example:8088/AppServer/share/locInfo2.do?devImei=868120145233001&jtime=";

        // r2 gives validTime 21600 seconds (6 × 3600, six hours); r3 below gives 43200 (twelve
        // hours), on the same dialog.
        dialog.findViewById(R.id.r2).performClick();
        dialog.findViewById(R.id.shareQQ_button).performClick();
        String qq = Tencent.lastShare.getString("targetUrl");
        assertTrue(qq, qq.startsWith(link) && qq.endsWith("&validTime=21600"));
        assertEquals("位置分享", Tencent.lastShare.getString("title"));

        dialog.findViewById(R.id.r3).performClick();
        dialog.findViewById(R.id.shareWX_button).performClick();
        SendMessageToWX.Req wx = WXAPIFactory.lastReq;
        assertTrue(wx.message.mediaObject.webpageUrl.startsWith(link));
        assertTrue(wx.message.mediaObject.webpageUrl.endsWith("&validTime=43200"));
        assertEquals(SendMessageToWX.Req.WXSceneSession, wx.scene);
    }
}
