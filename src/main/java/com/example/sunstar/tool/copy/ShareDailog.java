/*
 * Shows a share dialog that sends a link through either the QQ or the WeChat SDK. Three radio
 * buttons write the chosen lifetime into the static validTime. Just before each share, getnewurl
 * appends the current time in seconds and that lifetime to the caller's URL, so whichever lifetime
 * was picked before the share button is tapped is the one sent.
 */
package com.example.sunstar.tool.copy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.example.sunstar.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class ShareDailog {
    //定义有效时间[3h,6h,12h];
    private static String validTime="10800";

    public static String getvalidTime() {
        return validTime;
    }

    //设置有效时间
    public static void setvalidTime(String thevalidTime) {
        validTime=thevalidTime;
    }

    /**
     * context inflates the view and owns the dialog. mactiviy and qqShareListener are handed to
     * the QQ share call, and mApplicationContext creates the Tencent instance.
     */
    public static void  showdailog(final Context context, final Activity mactiviy, IUiListener qqShareListener, final Context mApplicationContext, final  String theurl) {

        View view = View.inflate(context,   R.layout.share_dialog, null); // Creates  dialog Custom.
        final Dialog dialog = new Dialog(context, R.style.dialog);

        RelativeLayout shareQQ_button= (RelativeLayout)view.findViewById(R.id.shareQQ_button);
        RelativeLayout shareWX_button= (RelativeLayout)view.findViewById(R.id.shareWX_button);
        RadioButton r1= (RadioButton)view.findViewById(R.id.r1);
        RadioButton r2= (RadioButton)view.findViewById(R.id.r2);
        RadioButton r3= (RadioButton)view.findViewById(R.id.r3);

        r1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Stored as a decimal string of seconds, 3 * 3600 = 10800, because getnewurl
                // appends the text unchanged.
                setvalidTime(String.valueOf(10800));
            }
        });
        r2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                setvalidTime(String.valueOf(21600));
            }
        });
        r3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                setvalidTime(String.valueOf(43200));
            }
        });

        shareQQ_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View bt) {
                Log.e("onClick", "shareQQ_button");
                Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", "位置分享");
                params.putString("summary", "我给你分享了一个车辆实时位置");
                // The link is built at click time, so jtime records when the share was made rather
                // than when the dialog opened.
                params.putString("targetUrl",getnewurl(theurl));
                params.putString("imageUrl", "http://www.tracker.example/favicon.ico");
                params.putString("appName", "爱车易");
                // A new Tencent instance is created on every click, and the outcome is reported to
                // qqShareListener.
                Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mApplicationContext);
                mTencent.shareToQQ(mactiviy, params, qqShareListener);
            }
        });
        shareWX_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View bt) {
                Log.e("onClick", "shareWX_button");
                shareWX(context,getnewurl(theurl));
            }
        });

        Button cancel_button = (Button)view.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View bt) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog

        dialog.setContentView(view);
        dialog.show();
    }
    public static void shareWX(Context mContext,String TheUrl){
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, null);
        // 将该app注册到微信
        api.registerApp("YOUR_WX_APP_ID");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = TheUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "位置分享";
        msg.description = "我给你分享了一个车辆实时位置";
        // No thumbnail is attached to the shared page.
        msg.thumbData =null;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // For type "webpage" at 1234 ms the transaction is "webpage1234", so requests made in
        // different milliseconds get distinct strings.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession sends the page to a chat session.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
    private static Resources getResources() {
        return getResources();
    }

    private static String buildTransaction(final String type) {
        // A null type leaves only the millisecond count, for example "1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type+System.currentTimeMillis();
    }

    private static String getnewurl(String theurl){
        long time=System.currentTimeMillis()/1000;//秒级时间戳
        String jtime=String.valueOf(time);
        // Joins with "&", which forms a valid query only if theurl already contains "?". For
        // "p?id=5" at 1234 s with the default lifetime, the result is
        // "p?id=5&jtime=1234&validTime=10800".
        String newurl=theurl+"&jtime="+jtime+"&validTime="+getvalidTime();
        return newurl;
    }
}
