/*
 * Shows a vehicle's fuel state: a status line, average-consumption and tank-capacity text, and a
 * fill percentage on a label and progress bar. Two dialogs send a new average consumption or tank
 * capacity to the server through HttpThread with protocol id 62. The kind of change and the typed
 * text are held in typeid and currstr until the Handler receives the reply. On success the Handler
 * writes the value into the shared application model and refreshes the matching text, and the
 * percentage too for tank capacity. Back, tab selection and two buttons leave this page or open
 * others.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sunstar.carviewcontroller.TabView;
import com.example.sunstar.tool.copy.HttpThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PageFuelViewActivity extends Activity {


    private Context context = this;
    private MapApplication app;
    private Button findbutton;
    private Button addbutton;
    private ImageButton button_back_page_alarm;
    private TabView mTabView;//底部按钮
    private ProgressDialog GPSLoadingBar;
    private String imei;
    private TextView textStatus;
    private TextView tv1;
    private TextView tv2;
    private TextView tvprobar;
    private Button bt1;
    private Button bt2;
    private ProgressBar mProgressBar;
    /**
     * Kind of change awaiting a reply: 0 none yet, 1 average consumption, 2 tank capacity; the
     * Handler uses it to pick which model field gets currstr.
     */
    private int typeid;
    /**
     * Raw text of the last value sent, parsed by the Handler only after the server reports
     * success.
     */
    private String currstr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_fuelview);

        app = (MapApplication) getApplication();

        button_back_page_alarm = (ImageButton) findViewById(R.id.button_back_page_alarm);
        button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());


        textStatus = (TextView) findViewById(R.id.textStatus);
        tv1 = (TextView) findViewById(R.id.textView22);
        tv2 = (TextView) findViewById(R.id.textView21);

        tvprobar = (TextView) findViewById(R.id.textView3);

        bt1 = (Button) findViewById(R.id.button1);
        bt1.setOnClickListener(new ButtomOnClickListener());
        bt2 = (Button) findViewById(R.id.button2);
        bt2.setOnClickListener(new ButtomOnClickListener());

        findbutton = (Button) findViewById(R.id.findbutton);
        findbutton.setOnClickListener(new ButtomOnClickListener());
        addbutton = (Button) findViewById(R.id.addbutton);
        addbutton.setOnClickListener(new ButtomOnClickListener());

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);

        Intent intents = getIntent();
        // The launching intent must carry extras with an "imei" string; it goes into every request
        // and is passed on to the pages this one opens.
        imei = intents.getExtras().getString("imei");

        inittabview();

        // Fills the views from the model already held by the application; nothing is fetched here.
        reloaddata();

        typeid = 0;
        currstr = "";
    }

    private void reloaddata() {
        textStatus.setText(app.mcarStatusObject.getFuelViewDescribe2());
        tv1.setText(app.mYCKCSetModel.getDescirbeByaverageOilAll());
        tv2.setText(app.mYCKCSetModel.getDescirbeByfuelTankAll());
        setClabelshow(getthenumber());
    }

    /**
     * Computes the fill level as oilMass * 100 / fuelTank, truncated to int and clamped to 1..100,
     * e.g. 23.5 L in a 60 L tank gives 2350 / 60 = 39.16, shown as 39; 70 L gives 116, shown as
     * 100; an empty tank gives 0, shown as 1.
     */
    private int getthenumber() {
        int returnNo = 0;

        // A capacity of zero or less skips the division and reports 0, the only case that can
        // return 0.
        if (app.mYCKCSetModel.fuelTank <= 0) {
            returnNo = 0;
        } else {
            returnNo = (int) (app.mcarStatusObject.oilMass * 100.0 / app.mYCKCSetModel.fuelTank);
            if (returnNo > 100) {
                returnNo = 100;
            } else if (returnNo < 1) {
                returnNo = 1;
            }
        }

        return returnNo;
    }


    /**
     * The label and the progress bar always show the same number, so both stay in step after a
     * capacity change.
     */
    private void setClabelshow(int thenumber) {
        tvprobar.setText(thenumber + "%");
        mProgressBar.setProgress(thenumber);
    }

    private void inittabview() {
        mTabView = (TabView) findViewById(R.id.mtabview);
        // Choosing a tab ends this page and hands the tab position back as the result code.
        mTabView.setCustomCallBack(new TabView.CustomCallBack() {
            @Override
            public void onclick(int mposition) {
                PageFuelViewActivity.this.setResult(mposition);
                PageFuelViewActivity.this.finish();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * One listener type serves all five buttons and dispatches on the clicked view's id.
     */
    public class ButtomOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.e("ButtomOnClickListener", "id:" + v.getId());
            Intent intent;
            Bundle bundle;
            switch (v.getId()) {
                case R.id.button_back_page_alarm:
                    // Back returns result code 1 to the caller.
                    PageFuelViewActivity.this.setResult(1);
                    PageFuelViewActivity.this.finish();
                    break;
                case R.id.button2:
                    show_change_fueloil_dialog();
                    break;
                case R.id.button1:
                    show_change_averageoil_dialog();
                    break;
                case R.id.findbutton: {
                    intent = new Intent();
                    bundle = new Bundle();
                    bundle.putString("imei", imei);
                    bundle.putString("id", "12");
                    // Opens the search page for gas stations for this device; both navigation
                    // buttons use request code 5.
                    bundle.putString("keyword", "加油站");
                    bundle.putInt("type_id", 1);
                    intent.putExtras(bundle);
                    intent.setClass(PageFuelViewActivity.this, PageZuizongActivity.class);
                    PageFuelViewActivity.this.startActivityForResult(intent, 5);
                }
                break;
                case R.id.addbutton: {
                    intent = new Intent();
                    bundle = new Bundle();
                    bundle.putString("imei", imei);
                    intent.putExtras(bundle);
                    intent.setClass(PageFuelViewActivity.this, PageMyOrderViewActivity.class);
                    PageFuelViewActivity.this.startActivityForResult(intent, 5);
                }
                break;
            }
        }

    }

    /**
     * Opens a decimal-number dialog pre-filled with the current average consumption.
     */
    private void show_change_averageoil_dialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(PageFuelViewActivity.this);
        alert.setTitle("校准平均油耗");
        alert.setMessage("请输入要的平均油耗(升/100公里)");
        final EditText input = new EditText(PageFuelViewActivity.this);
        input.setText(app.mYCKCSetModel.getDescirbeByaverageOil());
        alert.setView(input);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The "发送" (send) action sits on the negative button and "取消" (cancel) on the positive
        // one, so the send action is the one that issues the request.
        alert.setNegativeButton("发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String inputstr = input.getText().toString();
                // Empty input only shows a toast; nothing is sent and typeid and currstr keep
                // their earlier values.
                if (input.length() > 0) {
                    Map params1 = new HashMap();
                    //初始参数
                    params1.put("imei", imei);
                    params1.put("averageOil", input.getText().toString());
                    params1.put("actionType", "1");
                    http_send(params1, 62);
                    // Set after starting the request, which is still safe because the reply
                    // arrives as a Handler message that runs only after this click callback has
                    // returned.
                    typeid = 1;
                    currstr = inputstr;
                } else {
                    Toast.makeText(context, "输入不能为空", Toast.LENGTH_SHORT).show();
                }

            }
        });

        alert.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }

    /**
     * Same flow as the average-consumption dialog, but sends fuelTank with actionType "2" and
     * marks typeid 2.
     */
    private void show_change_fueloil_dialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(PageFuelViewActivity.this);
        alert.setTitle("校准燃油箱容积");
        alert.setMessage("请输入燃油箱容积(升)");
        final EditText input = new EditText(PageFuelViewActivity.this);
        input.setText(app.mYCKCSetModel.getDescirbeByfuelTank());
        alert.setView(input);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        alert.setNegativeButton("发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String inputstr = input.getText().toString();
                if (input.length() > 0) {
                    Map params1 = new HashMap();
                    //初始参数
                    params1.put("imei", imei);
                    params1.put("fuelTank", input.getText().toString());
                    params1.put("actionType", "2");
                    http_send(params1, 62);
                    typeid = 2;
                    currstr = inputstr;
                } else {
                    Toast.makeText(context, "输入不能为空", Toast.LENGTH_SHORT).show();
                }

            }
        });

        alert.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();

    }


    /**
     * Starts the request thread, then shows a modal loading dialog that the Handler dismisses once
     * a reply or a timeout arrives.
     */
    private void http_send(Map params2, int xieyi_id) {
        HttpThread httpthread = new HttpThread(params2, handler, xieyi_id);
        httpthread.start_http();
        GPSLoadingBar = ProgressDialog.show(context, "", "Loading...");
        // Touching outside cannot close the dialog, but the key listener below lets the back key
        // close it; the request keeps running and its reply is still handled.
        GPSLoadingBar.setCancelable(false);
        GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (GPSLoadingBar.isShowing()) {
                        GPSLoadingBar.dismiss();
                    }
                }
                // Returning false leaves the key event unconsumed, so default handling still runs
                // after the dismiss.
                return false;
            }
        });
    }

    /**
     * Created without a Looper, so it runs on the thread that builds the activity, the UI thread;
     * what 0 means timeout and 62 carries the server's JSON reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT).show();
                    break;
                case 62:
                    try {
                        // The reply must hold an object "ret" with "retCode" and "retMsg"; a
                        // missing key throws JSONException and ends in the failure toast.
                        JSONObject ret = new JSONObject(msg.obj.toString());
                        JSONObject mret = ret.getJSONObject("ret");
                        int mretcode = mret.getInt("retCode");
                        String mretMsg = mret.getString("retMsg");
                        // Only retCode 1 counts as success; any other code shows the server's
                        // message, or a default failure text if that message is empty.
                        if (mretcode == 1) {
                            Toast.makeText(context, "修改设置成功!", Toast.LENGTH_SHORT).show();
                            // If the stored text does not parse as a double, the catch below shows
                            // the failure toast and the model is left unchanged even though the
                            // server replied with success.
                            double huancun = Double.parseDouble(currstr);
                            if (typeid == 1) {
                                typeid = 1;
                                app.mYCKCSetModel.averageOil = huancun;
                                tv1.setText(app.mYCKCSetModel.getDescirbeByaverageOilAll());
                            } else if (typeid == 2) {
                                // A capacity change also changes the fill ratio, e.g. 30 L of fuel
                                // with the tank set to 60 shows 50%, so the percentage is
                                // recomputed here but not after an average-consumption change.
                                app.mYCKCSetModel.fuelTank = huancun;
                                tv2.setText(app.mYCKCSetModel.getDescirbeByfuelTankAll());
                                setClabelshow(getthenumber());
                            }
                        } else {
                            if (mretMsg.length() > 0) {
                                Toast.makeText(context, mretMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "修改设置失败!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "修改设置失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            // Runs for every message, including timeouts and unknown codes, so the loading dialog
            // always closes once the Handler hears back.
            if (GPSLoadingBar.isShowing()) {
                GPSLoadingBar.dismiss();
            }
        }
    };


}
