/*
 * Shows the progress and outcome of a remote car command inside a custom layout. setShowWithCMD
 * builds a comma-separated command string and first tries Bluetooth LE through the application's
 * service. If that is not used, it shows a looping GIF via setShow and posts the command over
 * HTTP. The reply returns to the handler as message 106, is mapped to a tip and shown by
 * setFinished, which starts a 6-second timer that hides the view through message 100. isloading is
 * true only between setShow and the next setFinished or setHid, and getloadstustus reports it so
 * callers can hold back a second command.
 */
package com.example.sunstar.carviewcontroller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sunstar.MapApplication;
import com.example.sunstar.R;
import com.example.sunstar.tool.copy.HttpThread;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 自定义控件
 *
 * @description 依赖于 loadingview.xml
 */
public class LoadingView extends RelativeLayout {

    /**
     * Child views are looked up in the two-argument constructor; they and mcontext stay null when
     * the one-argument constructor is used.
     */
    Context mcontext;
    TextView texttip;
    ImageButton imageButton1;
    private GifImageView gifImageView1;
    private Boolean isloading;

    /**
     * At most one Timer exists at a time, because startmtimer calls stopmtimer before creating a
     * new one.
     */
    private Timer timer = null;

    private TimerTask mSendTimerTask = null;

    //----------------------------------------------------------------------------------------CALL BACL DELEGATE
    private LoadingViewCallBack customCallBack;

    /**
     * Inflates R.layout.loadingview into this layout, so the ids looked up below must exist there;
     * the view starts in the not-loading state.
     */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.loadingview, this);
        texttip = (TextView) findViewById(R.id.texttip);
        imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
        gifImageView1 = (GifImageView) findViewById(R.id.gif);
        isloading = false;
        mcontext = context;
    }

    /**
     * Inflates nothing, so texttip, imageButton1, gifImageView1 and mcontext remain null, and the
     * show and finish methods need the two-argument constructor.
     */
    public LoadingView(Context context) {
        super(context);
    }

    public void setShow() {
        // Cancels a pending auto-hide first, so a view that just finished a previous command is
        // not hidden while the new one loads.
        stopmtimer();

        setVisibility(View.VISIBLE);
        imageButton1.setVisibility(GONE);
        gifImageView1.setVisibility(View.VISIBLE);
        isloading = true;
        // If the GIF cannot be decoded, the exception is only printed; the view still counts as
        // loading, with no image.
        try {
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.loadgif2);
            gifImageView1.setImageDrawable(gifDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the GIF for the button, clears isloading and schedules the 6-second auto-hide;
     * setFinishWithTip is the usual entry, after setting the tip text.
     */
    public void setFinished() {

        setVisibility(View.VISIBLE);
        gifImageView1.setImageDrawable(null);
        gifImageView1.setVisibility(GONE);
        imageButton1.setVisibility(View.VISIBLE);
        isloading = false;

        startmtimer();
    }

    /**
     * Hides without touching the timer; stopallaction and message 100 cancel the timer themselves.
     */
    public void setHid() {
        setVisibility(GONE);
        isloading = false;
    }

    //----------------------------------------------------------------------------------------TIMER
    private void stopmtimer() {
        // Fields are nulled after cancelling, so calling this again does nothing.
        if (mSendTimerTask != null) {
            mSendTimerTask.cancel();
            mSendTimerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void startmtimer() {
        stopmtimer();
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public synchronized void run() {
                Message message = new Message();
                message.what = 100;
                handler.sendMessage(message);
            }
        };
        // One-shot: fires once, 6000 ms after setFinished.
        timer.schedule(timerTask, 6000);//6秒后清理动画
    }

    /**
     * Full teardown: clears the GIF, drops the callback so a later result no longer reaches it,
     * cancels the timer and hides the view.
     */
    public void stopallaction() {
        gifImageView1.setImageDrawable(null);
        customCallBack = null;
        stopmtimer();
        setHid();
    }

    /**
     * what 100 is the auto-hide from startmtimer, and 106 is the HTTP reply from sendCMD106with.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:{
                    stopmtimer();
                    setHid();
                    break;
                }
                // What 0 shows a timeout toast and hides the view directly, without going through
                // setFinished or its timer.
                case 0:
                    Toast.makeText(mcontext, "通讯超时,请检测网络", Toast.LENGTH_SHORT).show();
                    setHid();
                    break;
                case 106: {//收到GPRS控车指令返回
                    //result 1:成功，0：离线；2:设备未登录；3:指令无法识别；4:指令下发失败，请重新发送；
                    // 5:设备无响应，请重新发送，6:设备无响应

                    try {
                        // msg.obj must hold the reply text; its "ret.result" code picks the tip
                        // below, and malformed JSON or missing keys land in the catch.
                        JSONObject result = new JSONObject(msg.obj.toString());
                        JSONObject mret = result.getJSONObject("ret");
                        String marks = mret.getString("result");

                        // Each branch ends in setFinishWithTip, which clears isloading and starts
                        // the auto-hide; a result outside "0" to "6" matches no branch, so the
                        // view stays in its loading state.
                        if (marks.equals("0")) {
                            setFinishWithTip("设备已离线，该指令无法执行");
                        } else if (marks.equals("1")) {
                            String content = mret.getString("content");
                            // Only code 1 with non-empty content reaches returnCMDhandle, which
                            // reads the device's own reply text.
                            if (content.length() > 0) {
                                returnCMDhandle(content);
                            } else {
                                setFinishWithTip("设备无响应,请重新发送");
                            }
                        } else if (marks.equals("2")) {
                            setFinishWithTip("当前设备未登录");
                        } else if (marks.equals("3")) {
                            setFinishWithTip("输入指令无法识别");
                        } else if (marks.equals("4")) {
                            setFinishWithTip("指令下发失败，请重新发送");
                        } else if (marks.equals("5")) {
                            setFinishWithTip("设备无响应，请重新发送");
                        } else if (marks.equals("6")) {
                            setFinishWithTip("设备无响应");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setFinishWithTip("返回数据格式有问题!");
                    }
                    break;
                }
            }
        }
    };

    //----------------------------------------------------------------------------------------SEND CMD
    public Boolean getloadstustus() {
        // Returns isloading unchanged; when it is true a toast asks the user to wait, and the
        // caller decides whether to send.
        if (isloading) {
            Toast.makeText(mcontext, "上一条指令还在执行中，请耐心等待", Toast.LENGTH_SHORT).show();
            return isloading;
        } else {
            return isloading;
        }
    }

    /**
     * @param mcmdid 1: 锁车   EVOLOCK,<IMEI>,[time]
     * 2: 解锁   EVOUNLOCK,<IMEI>,[time]
     * 3：后备箱弹起 EVOTRUNK,<IMEI>,[time]
     * 4：发动机启动   EVOSTART,<password>,<IMEI>,[time]
     * 5：发动机关闭   EVOSTOP,<IMEI>,[time]
     * 6：升窗   EVOWINUP,<IMEI>,[time]
     * 7：降窗   EVOWINDOWN,<IMEI>,[time]
     * 8：寻车   EVOPANIC,<password>,<IMEI>,[time]
     * @param mexict   <password>
     * @param imei     <IMEI>:设备的IMEI号码
     */
    public void setShowWithCMD(int mcmdid, String mexict, String imei) {
        // Command and tip stay empty for an id outside 1 to 8, and the rest of the method still
        // runs with the empty command.
        String mCMD = "";
        String mtip = "";
        // Time as HHmmss.SSS: 14:03:07.250 gives "140307.250", so a lock command reads
        // "EVOLOCK,<imei>,140307.250".
        String mcmdtime = getStringToday();
        switch (mcmdid) {
            case 1:
                mCMD = "EVOLOCK," + imei + "," + mcmdtime;
                mtip = "锁车";
                break;
            case 2:
                mCMD = "EVOUNLOCK," + imei + "," + mcmdtime;
                mtip = "解锁";
                break;
            case 3:
                mCMD = "EVOTRUNK," + imei + "," + mcmdtime;
                mtip = "打开后备箱";
                break;
            case 4:
                mCMD = "EVOSTART," + mexict + "," + imei + "," + mcmdtime;
                mtip = "发动机启动";
                break;
            case 5:
                mCMD = "EVOSTOP," + imei + "," + mcmdtime;
                mtip = "发动机停止";
                break;
            case 6:
                mCMD = "EVOWINUP," + imei + "," + mcmdtime;
                mtip = "升窗";
                break;
            case 7:
                mCMD = "EVOWINDOWN," + imei + "," + mcmdtime;
                mtip = "降窗";
                break;
            case 8:
                mCMD = "EVOPANIC," + mexict + "," + imei + "," + mcmdtime;
                mtip = "寻车";
                break;
            default:
                break;
        }
        // The "sending" tip goes through setFinished, which starts the 6-second auto-hide. When
        // Bluetooth handles the command nothing cancels that timer, so the tip shows and then
        // hides. The HTTP path below calls setShow, which cancels the timer and shows the GIF.
        setFinishWithTip(mtip + "指令下发中");

        Boolean isBleOK = false;

        // Bluetooth is tried only when auto BLE scanning is on and the application's service
        // exists; the service's return value decides whether HTTP is still needed.
        if (!MapApplication.getInstance().getIsAutoBLEScan()){
            isBleOK = false;
        } else if (MapApplication.getInstance().mBluetoothLeService != null ){
            isBleOK = MapApplication.getInstance().mBluetoothLeService.setSendWithType(mcmdid);
        } else  {
            isBleOK = false;
        }

        // Over HTTP the view loads until the 106 reply, so a second command waits for it.
        if (!isBleOK) {
            setShow();
            sendCMD106with(mCMD, imei);
        }
    }

    /**
     * Posts the imei and command as "imei" and "smscmd" through HttpThread, which is given this
     * view's handler and 106, so the reply comes back as message 106.
     */
    private void sendCMD106with(String mCMD, String mimei) {
        Log.e("LoadingView:sendCMD106with", mCMD);
        Map<String, String> params1 = new HashMap<String, String>();
        params1.put("imei", mimei);
        params1.put("smscmd", mCMD);
        HttpThread httpthread = new HttpThread(params1, handler, 106);
        httpthread.start_http();
    }

    private static String getStringToday() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("HHmmss.SSS");
        return formatter.format(currentTime);
    }

    /**
     * Sets the tip, then calls setFinished, so every tip shown this way also ends loading and
     * schedules the auto-hide.
     */
    private void setFinishWithTip(String mcontest) {
        texttip.setText(mcontest);
        setFinished();
    }

    private void returnCMDhandle(String mreturncmd) {
        Log.e("returnCMDhandle", mreturncmd);
        String mTip = "", mresult = "";
        // "UNLOCK" is tested before "LOCK" because an unlock reply also contains "LOCK"; an
        // unmatched reply is toasted raw and the tip carries no command name.
        if (mreturncmd.contains("UNLOCK")) {
            mTip = "解锁";
        } else if (mreturncmd.contains("LOCK")) {
            mTip = "锁车";
        } else if (mreturncmd.contains("TRUNK")) {
            mTip = "打开后备箱";
        } else if (mreturncmd.contains("START")) {
            mTip = "发动机启动";
        } else if (mreturncmd.contains("STOP")) {
            mTip = "发动机停止";
        } else if (mreturncmd.contains("WINDOWN")) {
            mTip = "降窗";
        } else if (mreturncmd.contains("WINUP")) {
            mTip = "升窗";
        } else if (mreturncmd.contains("PANIC")) {
            mTip = "寻车";
        } else {
            mTip = "";
            Toast.makeText(mcontext,mreturncmd,Toast.LENGTH_SHORT).show();
        }

        // Success needs "OK", "RCV" or "PANIC ON"; the check below then forces failure on "Unknow"
        // or "Fail", so a reply holding both "OK" and "Fail" counts as failed.
        if (mreturncmd.contains("OK") || mreturncmd.contains("RCV") || mreturncmd.contains("PANIC ON")) {
            mresult = "成功";
        } else {
            mresult = "失败";
        }

        if (mreturncmd.contains("Unknow") || mreturncmd.contains("Fail")) {
            mresult = "失败";
        }

        setFinishWithTip(mTip + "指令执行" + mresult);

        // The callback gets 1 only here, after a device reply is shown; error codes and timeouts
        // do not call it.
        if (customCallBack != null) {
            customCallBack.onclick(1);
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------Call Back Delegate------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------
    public void setCustomCallBack(LoadingViewCallBack customCallBack) {
        this.customCallBack = customCallBack;
    }

    /**
     * Set through setCustomCallBack and cleared by stopallaction.
     */
    public interface LoadingViewCallBack {
        /**
         * 指令执行结果返回时调用
         *
         * @param code 结果返回时为 1
         */
        void onclick(int code);
    }
}
