/*
 * Pairs a vehicle with a working "find car" command, then activates the device on a server.
 * Candidate commands arrive as the JSON string extra "cmdA_list". The first candidate is sent at
 * once, and each "again" press sends the next one, wrapping round. Replies come back through
 * handler: code 38 reports a sent command and asks the user whether the car flashed or sounded.
 * Confirming stores the shown command as cmdA and unlocks the next button, which sends cmdA with
 * the other extras as code 29. A successful result ends in a dialog that closes the page.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sunstar.tool.copy.HttpThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageCarOBDFiveActivity extends Activity{
	ImageButton button_back_page_alarm;
	Button button_next;
	Button button_again;
	Context context=this;
	RelativeLayout lay_result;
	private List<String> cmdAlist;
	TextView tv_cmd;
	
    /**
     * Values read once from the intent extras and passed unchanged into the requests.
     */
    String imei;
    String cmdB;
	String vin;
	String brand;
	String car;
	String year;
	String model;
	/**
	 * The command the user confirmed as working; only the confirm button of the check dialog sets
	 * it.
	 */
	String cmdA;
	
	
	/**
	 * Candidate command strings in list order; cmdA_id is the index of the one on screen and
	 * cmdA_size their count, and data stays null when the list is empty.
	 */
	List<String> data;
    int cmdA_id;
    int cmdA_size;
    ListView ListViewcmdA;
    
    /**
     * One non-cancelable progress dialog, reused while it is showing and closed once a reply has
     * been handled.
     */
    ProgressDialog GPSLoadingBar;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_car_odb_5);
        
        button_back_page_alarm=(ImageButton)findViewById(R.id.button_back_page_alarm);
        button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
        
        tv_cmd=(TextView)findViewById(R.id.tv_cmd);
        
        button_next=(Button)findViewById(R.id.button_next);
        button_next.setOnClickListener(new ButtomOnClickListener());
        
        button_again=(Button)findViewById(R.id.button_again);
        button_again.setOnClickListener(new ButtomOnClickListener());
     
        ListViewcmdA=(ListView)findViewById(R.id.ListViewcmdA);
        lay_result=(RelativeLayout)findViewById(R.id.lay_result);
        
		Intent intents = getIntent();
		Bundle bundle1=intents.getExtras();
		imei=bundle1.getString("imei");
		cmdB=bundle1.getString("cmdB");
		vin=bundle1.getString("vin");
		brand=bundle1.getString("brand");
		car=bundle1.getString("car");
		year=bundle1.getString("year");
		model=bundle1.getString("model");
		String cmdA_list=bundle1.getString("cmdA_list");
		try {
			JSONArray marks = new JSONArray(cmdA_list);  
			// An empty array only shows a toast, so no command is sent and the result area is not
			// made visible.
			if (marks.length()!=0){
				data=new ArrayList<String>();
				cmdA_size=marks.length();
				for (int i = 0; i < marks.length(); i++) {
					JSONObject mark=(JSONObject)marks.get(i);  
					String cmd_item=mark.getString("cmd");
					data.add(cmd_item);
				}	
				ListViewcmdA.setAdapter(new ArrayAdapter<String>(this,R.layout.page3_list_item,data));
				cmdA_id=0;
				tv_cmd.setText(data.get(cmdA_id));
				start_zhaoche_check(data.get(cmdA_id));
				lay_result.setVisibility(RelativeLayout.VISIBLE);
			}			
			else{
				Toast.makeText(context, "数据有问题,指令列表获取为空!", Toast.LENGTH_SHORT)
				.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, "数据有问题!", Toast.LENGTH_SHORT)
			.show();
		}
    	

    }
    
	private Handler handler = new Handler() { 
		@Override 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("handler", "msg.what="+msg.what+" msg.obj"+msg.obj);
			switch(msg.what){
			case 0:
				Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT)
			.show();
			break;
			case 38://指令发送
				try {
					JSONObject all;
					all = new JSONObject(msg.obj.toString());
					// For a sent command, success means a top-level "ret" equal to "1", and only
					// then is the user asked whether the car reacted.
					if (all.getString("ret").equals("1")){
						Toast.makeText(context, "找车指令发送成功!", Toast.LENGTH_SHORT)
						.show();
						show_zhaoche_check_dialog();
					}
					else
					{
						Toast.makeText(context, "找车指令发送失败!", Toast.LENGTH_SHORT)
						.show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(context, "找车指令发送失败!", Toast.LENGTH_SHORT)
					.show();
				}
				break;
			case 29:
				try {
					JSONObject all=new JSONObject(msg.obj.toString());
					// For activation the outcome is nested: "ret" is an object whose "result" must
					// be "1" before the finish dialog appears.
					JSONObject ret=all.getJSONObject("ret");
					String result=ret.getString("result");
					if (result.equals("1")){
						Toast.makeText(context, "车辆激活成功", Toast.LENGTH_SHORT)
						.show();
						show_finish_dialog();
					}
					else{
						Toast.makeText(context, "车辆激活失败", Toast.LENGTH_SHORT)
						.show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(context, "数据有问题!", Toast.LENGTH_SHORT)
					.show();
				}
			if (GPSLoadingBar != null && GPSLoadingBar.isShowing()) {
				GPSLoadingBar.dismiss();
			}
			
			break;
			}   
	            // Runs after every handled code, unknown ones included, so the progress dialog is
	            // closed once any reply has been handled.
	            if (GPSLoadingBar != null && GPSLoadingBar.isShowing()) {  
	            GPSLoadingBar.dismiss();  
	        } 
	};    
	};
	
	
    /**
     * Sends the confirmed cmdA together with imei, cmdB, vin, brand, car, year and model, then
     * disables next so it cannot be pressed again until another command is confirmed.
     */
    private void start_jihuo(){
        if (GPSLoadingBar==null||!GPSLoadingBar.isShowing()){
        	GPSLoadingBar = ProgressDialog.show(this, "","激活设备...");
    		GPSLoadingBar.setCancelable(false);	
        }
		Map<String, String> params2 = new HashMap<String, String>();
		params2.put("imei", imei);
		params2.put("cmdB", cmdB);
		params2.put("cmdA", cmdA);
		params2.put("vin", vin);
		params2.put("brand", brand);
		params2.put("car", car);
		params2.put("year", year);
		params2.put("model", model);
		HttpThread httpthread = new HttpThread(params2, handler, 29);
		httpthread.start_http();
		button_next.setClickable(false);

    }

    /**
     * The candidate command cmd is sent as "param" with type
     * "A", and the reply arrives as message 38.
     */
    private void start_zhaoche_check(String cmd){
        if (GPSLoadingBar==null||!GPSLoadingBar.isShowing()){
        	GPSLoadingBar = ProgressDialog.show(this, "","下发找车指令中...");
    		GPSLoadingBar.setCancelable(false);	
        }
		Map<String, String> params2 = new HashMap<String, String>();
		params2.put("imei", imei);
		params2.put("param", cmd);
		params2.put("vin", vin);
		params2.put("type", "A");
		HttpThread httpthread = new HttpThread(params2, handler, 38);
		httpthread.start_http();
		// Next stays disabled after each send until the user confirms in the check dialog, which
		// is also where cmdA gets its value.
		button_next.setClickable(false);
    }
	

    private void show_zhaoche_check_dialog(){
        Dialog alertDialog = new AlertDialog.Builder(this).
                setTitle("找车指令配对检测").
                setMessage("现在车是否闪灯或者发声？如果是请按确认然后点击激活按钮完成激活流程，如果没有请按下重新自检按钮重新配对找车指令。").
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text in tv_cmd, not the list index, becomes cmdA, so it is the
                        // command on screen that activation uses.
                        cmdA=tv_cmd.getText().toString();
                        button_next.setClickable(true);
                        dialog.dismiss();
                    }
                }).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves next disabled; the user must press again to try
                        // another command.
                        dialog.dismiss();
                    }
                }).
                create();
        alertDialog.show();
    }
    private void show_finish_dialog(){
        Dialog alertDialog = new AlertDialog.Builder(this).
                setMessage("车辆激活成功!点击确认返回首页").
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No result code is set before closing, unlike the back button, which sets
                        // 1.
                        finish();
                    }
                }).
                create();
        alertDialog.show();
    }
	
    
    public class ButtomOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:"+String.valueOf(v.getId()));
			switch(v.getId()){
			case R.id.button_back_page_alarm:
				setResult(1);
				finish();
				break;
			case R.id.button_next:
				start_jihuo();
				break;
			case R.id.button_again:
				// Cycles through the candidates: with 3 commands the index goes 0, 1, 2, 0, and
				// each new one is shown and sent.
				if (cmdA_id<cmdA_size-1){
					cmdA_id++;
				}
				else{
					cmdA_id=0;
				}
				tv_cmd.setText(data.get(cmdA_id));
				start_zhaoche_check(data.get(cmdA_id));
			default:
				break;
			}
		}
	}
    

}
