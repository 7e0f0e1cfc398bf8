/*
 * Keeps a background service that sends a periodic heartbeat over UDP and turns packets pushed by
 * the server into system notifications. A Timer posts what 100 to the Handler every 40 seconds. On
 * each tick the handler either sends the login string stored in preferences through the static
 * UDPClient, or shuts everything down when no string is stored. The UDPClient posts pushed packets
 * as what 33, which become a notification plus a broadcast, and send results as what 0, which are
 * only logged. Notification sound and vibration follow settings that are reloaded whenever the
 * params broadcast arrives.
 */
package com.example.sunstar.tool.copy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.example.sunstar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceMonitor extends Service {
    private static final String TAG = "ServiceMonitor";
    /**
     * Static, so one UDPClient can outlive a single service instance; onCreate replaces it, and
     * onStart reuses it when present.
     */
    private static UDPClient client = null;
    private BroadcastReceiver mBroadcastReceiver;
    public static final String ACTION = "com.example.sunstar.tool.copy.ServiceMonitor";
    private String type_loginNo;
    private String starttime,endtime;
    /**
     * Loaded by init_params from the "sunstar" preferences and read only by shownotification.
     */
    private Boolean alltime,is_vibrate,is_sound;
    /**
     * Built on the thread that creates the service, so timer ticks and packets from the UDP
     * threads are all handled here, one message at a time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:                           //定时心跳
                    // The login string lives in a preferences file named after ACTION. A missing
                    // key yields the literal text "null", which is what the check below compares
                    // against.
                    SharedPreferences settings = getSharedPreferences(ACTION, Context.MODE_PRIVATE);
                    String mode_string = settings.getString("type_loginNo", "null");
                    Log.v(TAG,"mode_string:"+mode_string);
                    if(mode_string.equals("null")){
                        // Teardown runs only while the timer exists. It cancels the heartbeat
                        // first so no further what 100 arrives, then unregisters the receiver,
                        // stops this service and closes the UDP client if its loop is running.
                        if(timer!=null){
                            cleanSendTimerTask();
                            if(mBroadcastReceiver!=null){
                                ServiceMonitor.this.unregisterReceiver(mBroadcastReceiver);
                                mBroadcastReceiver=null;
                            }
                            Intent intent = new Intent(ServiceMonitor.this, ServiceMonitor.class);
                            ServiceMonitor.this.stopService(intent);
                            if (ServiceMonitor.client.start) {
                                ServiceMonitor.client.start = false;
                                ServiceMonitor.client.close();
                            }
                        }
                        Log.v(TAG, "type_loginNo is null error");
                    }
                    else {
                        ServiceMonitor.client.send_xintiaobao(mode_string);
                    }
                    break;
                // Status text posted by UDPClient after each heartbeat send.
                case 0:
                    Log.v(TAG, msg.obj.toString());
                    break;
                // Text of a datagram that UDPClient accepted from the server.
                case 33:
                    Log.v(TAG,msg.obj.toString());
                    handle_tuisong(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "ServiceDemo onBind");
        return null;
    }

    @Override
    public void onCreate() {
        Log.v(TAG, "ServiceDemo onCreate");
        // init opens the socket and starts the receive thread; the heartbeat itself waits for
        // onStart.
        client =new UDPClient(handler);
        client.init();
        init_broadcast();
        init_params();
        super.onCreate();
    }

    private void init_params(){
        SharedPreferences sharedata = getSharedPreferences("sunstar",Context.MODE_PRIVATE);
        // Defaults: a window from "00:00" to "24:00", alltime on, and sound and vibration both
        // enabled.
        endtime = sharedata.getString("endtime", "24:00");
        alltime = sharedata.getBoolean("alltime",true);
        starttime = sharedata.getString("starttime", "00:00");
        is_vibrate=sharedata.getBoolean("vibrate",true);
        is_sound=sharedata.getBoolean("sound",true);
    }

    private void init_broadcast(){
            mBroadcastReceiver = new MyBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.example.sunstar.params");
            registerReceiver(mBroadcastReceiver, intentFilter);
    }
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rereads the settings so that changes saved elsewhere take effect without restarting
            // the service.
            init_params();
        }
    }
    private void handle_tuisong(String tuisong){
       shownotification(tuisong);
        // After the notification is posted, broadcasts the bare "com.example.sunstar" action with
        // no extras.
        Intent broadintent=new Intent();
        broadintent.setAction("com.example.sunstar");
        sendBroadcast(broadintent);
    }
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        //释放onCreate/onStart所启动的: 心跳定时器, 广播接收器, UDP客户端
        cleanSendTimerTask();
        if(mBroadcastReceiver!=null){
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver=null;
        }
        // The client is closed but the reference is kept, so a later onStart finds it non-null
        // with start false and restarts only the receive thread.
        if(client!=null){
            client.close();
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startid) {
        Log.v(TAG, "ServiceDemo onStart");
        type_loginNo="0_test13010";
        if(client!=null){
            // start is false only after close or before any receive thread exists; in that case
            // the receive loop is restarted on the existing client instead of building a new one.
            if(!client.start){
                client.start_rec_thread();
            }
            // Runs on every start request; start_heartbeat replaces any running timer, so repeated
            // starts never stack heartbeats.
            start_heartbeat();
        }
        else {
            client =new UDPClient(handler);
            client.init();
            start_heartbeat();
        }
        super.onStart(intent, startid);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "ServiceDemo onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
    private Timer timer = null;
    private TimerTask mSendTimerTask = null;
    /**
     * Nulls both fields so that start_heartbeat builds fresh ones, because neither a cancelled
     * Timer nor an already scheduled TimerTask can be scheduled again.
     */
    private void cleanSendTimerTask() {
        if (mSendTimerTask != null) {
            mSendTimerTask.cancel();
            mSendTimerTask = null;
        }
        if( timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
    private void start_heartbeat() {
        if( timer != null){
            cleanSendTimerTask();
        }
        if( timer == null ) {
            timer = new Timer();
        }
        if( mSendTimerTask == null) {
            mSendTimerTask = new TimerTask() {
                @Override
                public synchronized void run() {
                    Message message = new Message();
                    message.what = 100;
                    handler.sendMessage(message);
                }
            };
        }
        if( timer != null && mSendTimerTask != null ){
            // The first tick comes after 1 second, then every 40 seconds, on the Timer's own
            // thread. The task only posts a message, so the actual send starts from the Handler's
            // thread.
            timer.schedule( mSendTimerTask , 1000, 40000);
        }
    }
    public void shownotification(String content){
        //取得NotificationManager物件
        String loginActivity = "com.example.sunstar.PageLoginActivity";
        NotificationManager barmanager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        //产生一个Notification物件
        Notification notice = new Notification(R.drawable.applogo,"设备报警",System.currentTimeMillis());
        //点击后自动清除通知
        notice.flags = Notification.FLAG_AUTO_CANCEL;

        // Sound and vibration are chosen the same way in both branches. When both are off, or
        // alltime is false and the current time is outside the window, defaults stay unset and the
        // notification is silent.
        if(alltime){
            if(is_sound&&is_vibrate) {
                notice.defaults = Notification.DEFAULT_ALL;
            }
            else if(is_sound&&!is_vibrate) {
                notice.defaults = Notification.DEFAULT_SOUND;
            }
            else if(!is_sound&&is_vibrate) {
                notice.defaults = Notification.DEFAULT_VIBRATE;
            }
        }
        else  if(check_start_to_end_time(starttime,endtime)){
            if(is_sound&&is_vibrate) {
                notice.defaults = Notification.DEFAULT_ALL;
            }
            else if(is_sound&&!is_vibrate) {
                notice.defaults = Notification.DEFAULT_SOUND;
            }
            else if(!is_sound&&is_vibrate) {
                notice.defaults = Notification.DEFAULT_VIBRATE;
            }
        }
        Intent notifyIntent = new Intent();
        //存储状态
        SharedPreferences sharedata = getSharedPreferences("sunstar",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedata.edit();
        // Sets the "bell" flag in the shared "sunstar" preferences on every alert; nothing in this
        // service clears it.
        editor.putBoolean("bell", true);
        editor.commit();

        notifyIntent.setAction("android.intent.action.MAIN");
        notifyIntent.addCategory("android.intent.category.LAUNCHER");
        notifyIntent.setComponent(new ComponentName("com.example.sunstar",loginActivity));
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);   //在新任务中启动，必要时重置任务
        PendingIntent contentIntent = PendingIntent.getActivity(this,0,notifyIntent,0);
        // Content of the form "title,text" splits into a title and text, and any further parts are
        // ignored. Content with no comma, empty content, or "a," (split drops trailing empties)
        // gives one part, so the whole string is shown under the fixed title.
        String[] s_content=content.split(",");
        if(s_content.length==1){
            notice.setLatestEventInfo(this,"通知", content,contentIntent);
        }
        else{
            notice.setLatestEventInfo(this,s_content[0], s_content[1],contentIntent);
        }
        //送出Notification訊息
        barmanager.notify(1, notice);
    }
    //判断当前时间是否在"HH:mm"格式的开始与结束时间之间.
    private static Boolean check_start_to_end_time(String starttime,String endtime){
        Boolean bool=false;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        try {
            Date date_start = format.parse(starttime);
            Date date_end = format.parse(endtime);
            // Formatting now and parsing it back drops the date and seconds, so now sits on the
            // same reference day as the two parsed bounds.
            String nowtime=format.format(new Date());
            Date now_time=format.parse(nowtime);
            // Both comparisons are strict, so the exact start and end minutes count as outside.
            // For a window of 08:00 to 18:00, 12:30 is inside and 08:00 is not.
            if(date_end.after(now_time)&&now_time.after(date_start)) {
                bool=true;
            }
            else if(date_start.after(date_end)&&(now_time.after(date_start)||date_end.after(now_time))) {
                bool=true;//跨午夜的时间段, 如22:00到07:00
            }
            else{
                bool=false;
            }
        }catch(ParseException e){
            // Unparsable settings make the window count as closed, so notifications stay silent
            // whenever alltime is false.
            bool=false;
            e.printStackTrace();
        }
        return bool;
    }
}
