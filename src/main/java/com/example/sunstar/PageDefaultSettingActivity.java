/*
 * Shows a device's five on/off default settings as check boxes, loads their current values on
 * start, and sends setting changes, a fence radius and fuel-cut commands through HttpThread
 * requests. Each request carries the IMEI from the launching intent and a numeric id: 30 loads, 13
 * uploads the settings, 11 sets the fence and 12 cuts or restores fuel. The handler has cases for
 * those same numbers; it parses each JSON reply, shows a result dialog and closes the shared
 * loading dialog. Any check-box change shows the upload button, and a successful upload hides it
 * again.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.sunstar.tool.copy.HttpThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PageDefaultSettingActivity  extends Activity {
    Context context = this;
	ImageButton button_back_page_alarm,button_mode_page_alarm;
	/**
	 * Shared by every request: each send replaces it with a new progress dialog, and the handler
	 * and onDestroy dismiss whichever one is current.
	 */
	ProgressDialog GPSLoadingBar;	
	String IMEI_str,password,savecmd;
	CheckBox checkBox1,checkBox2,checkBox3,checkBox4,checkBox5;
	Button button1_page5,button2_page5,button3_page5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_defaultsetting);
		
		button_back_page_alarm = (ImageButton) findViewById(R.id.button_back_page_alarm);
		button_mode_page_alarm = (ImageButton) findViewById(R.id.button_mode_page_alarm);
		button_mode_page_alarm.setOnClickListener(new ButtomOnClickListener());
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
		checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
		checkBox4 = (CheckBox) findViewById(R.id.checkBox4);
		checkBox5 = (CheckBox) findViewById(R.id.checkBox5);
		// Every box shares one listener type whose only effect is to show the upload button, so
		// setting the boxes from the load reply also shows it whenever a box's state changes.
		checkBox1.setOnCheckedChangeListener(new CheckBoxOnClickListener());
		checkBox2.setOnCheckedChangeListener(new CheckBoxOnClickListener());
		checkBox3.setOnCheckedChangeListener(new CheckBoxOnClickListener());
		checkBox4.setOnCheckedChangeListener(new CheckBoxOnClickListener());
		checkBox5.setOnCheckedChangeListener(new CheckBoxOnClickListener());
		button1_page5 = (Button) findViewById(R.id.button1_page5);
		button2_page5 = (Button) findViewById(R.id.button2_page5);
		button3_page5 = (Button) findViewById(R.id.button3_page5);
		button1_page5.setOnClickListener(new ButtomOnClickListener());
		button2_page5.setOnClickListener(new ButtomOnClickListener());
		button3_page5.setOnClickListener(new ButtomOnClickListener());

		// The intent must carry extras with "imei" and "password"; without an extras bundle,
		// bundle1 is null and the next line throws.
		Intent intents = getIntent();
		Bundle bundle1 = intents.getExtras();

		IMEI_str = bundle1.getString("imei");
		password = bundle1.getString("password");
		// Sends the load request (id 30) at once, so the boxes match the device's stored setting
		// once the reply arrives.
		get_the_current_setting_data();
		
	}
	public class ButtomOnClickListener implements View.OnClickListener { 
		@Override
		public void onClick(View v) { 
			Log.e("ButtomOnClickListener","id:"+String.valueOf(v.getId()));
			// All five buttons share this one listener type, and the view id picks the action.
			switch (v.getId()) {
			case R.id.button_back_page_alarm:
				// Hands result code 1 back to the caller before closing.
				PageDefaultSettingActivity.this.setResult(1);
				PageDefaultSettingActivity.this.finish();
				break;
			case R.id.button_mode_page_alarm:
				show_update_device_setting_dailog();
				break;
				
			case R.id.button1_page5:
				show_weilang_dialog();
				break;
			case R.id.button2_page5:
				show_button2_dailog();
				break;
			case R.id.button3_page5:
				show_button3_dailog();
				break;
			
			}
		}
	}
	public void show_update_device_setting_dailog() {  
		Dialog alertDialog = new AlertDialog.Builder(this).  
				setMessage("是否上传新的设置给设备?").
				setTitle("更新设置").
				setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// Builds the settings string from boxes 1 to 5 in order, each as "1" or
						// "0". For example, boxes 1 and 4 checked gives "1,0,0,1,0", the same
						// comma-separated form that case 30 of the handler splits.
						Map params1 = new HashMap();  
						params1.put("imei", PageDefaultSettingActivity.this.IMEI_str);  
						String setting1,setting2,setting3,setting4,setting5;
						if (PageDefaultSettingActivity.this.checkBox1.isChecked()==true) setting1="1";
						else setting1="0";
						if (PageDefaultSettingActivity.this.checkBox2.isChecked()==true) setting2="1";
						else setting2="0";
						if (PageDefaultSettingActivity.this.checkBox3.isChecked()==true) setting3="1";
						else setting3="0";
						if (PageDefaultSettingActivity.this.checkBox4.isChecked()==true) setting4="1";
						else setting4="0";
						if (PageDefaultSettingActivity.this.checkBox5.isChecked()==true) setting5="1";
						else setting5="0";
						
						String settingall = setting1+","+setting2+","+setting3+","+setting4+","+setting5;
						Log.e("setting","setting="+settingall);
						params1.put("setting", settingall);
						// Id 13 is the settings upload; on success the handler hides the upload
						// button until the next change.
						http_send(params1,13);
					}
				}).
				setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).
				create();// 创建 
		alertDialog.show();// 显示 
	} 
	public void http_send(Map params2,int xieyi_id){
		// The request starts before the progress dialog is shown, and the handler closes the
		// dialog after whatever reply it receives.
		HttpThread httpthread = new HttpThread(params2, handler, xieyi_id);//执行http操作类
		httpthread.start_http();
		GPSLoadingBar=ProgressDialog.show(context, "", "Loading...");
		// Not cancelable, so the key listener below is the only way to close it early: a back
		// press dismisses it, but the request keeps running and its reply is still handled.
		GPSLoadingBar.setCancelable(false);
		GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {  
		     public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
		                 if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN&&GPSLoadingBar.isShowing()) {  
		                      GPSLoadingBar.dismiss();
		                 }  
		             // Returning false leaves the key event unconsumed.
		             return false;  
		     }  
		});
	}
	/**
	 * Created with no looper argument while the activity is being constructed, so it runs on the
	 * main thread and can update views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("handler","msg.what="+msg.what+" msg.obj"+msg.obj);
			switch (msg.what) {
			
			// Fence reply: a top-level "ret" of "1" means success and any other value means
			// failure. A reply that is not JSON or has no "ret" shows a toast instead.
			case 11:
				try {
					JSONObject jsonObject_ret = new JSONObject(msg.obj.toString());
					String ret = jsonObject_ret.getString("ret");
					if(ret.equals("1")){
						show_dialog("电子围栏设置成功");
					}else {
						show_dialog("电子围栏设置失败");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(context, "电子围栏返回数据有问题!", Toast.LENGTH_SHORT).show();
				}
				break;
			// Fuel-cut reply nests "opt" and "sts" inside the "ret" object. An opt of "1" is the
			// cut sent by show_button2_dailog, any other value is the restore sent by
			// show_button3_dailog, and an sts of "1" means success.
			case 12:
				try {
					JSONObject jsonObject_ret = new JSONObject(msg.obj.toString());
					String opt = jsonObject_ret.getJSONObject("ret").getString("opt");
					String sts = jsonObject_ret.getJSONObject("ret").getString("sts");
				
					if(opt.equals("1")){//断油电设置
						if(sts.equals("1")){
							show_dialog("断油电设置成功");
						}else {
							show_dialog("断油电设置失败");
						}
					}else {					//恢复断油电
						if(sts.equals("1")){
							show_dialog("恢复断油电成功");
						}else {
							show_dialog("恢复断油电失败");
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(context, "断油电设置数据有问题!", Toast.LENGTH_SHORT).show();
				}
				break;
			
			case 13:
				try {
					JSONObject jsonObject_ret = new JSONObject(msg.obj.toString());
					String sts = jsonObject_ret.getJSONObject("ret").getString("sts");
					if(sts.equals("1")){
						show_dialog("新设置更新成功");
						button_mode_page_alarm.setVisibility(View.GONE);//更新完毕后隐藏,等待下次设置
					}else {
						show_dialog("新设置更新失败");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(context, "默认设备设置数据有问题!", Toast.LENGTH_SHORT).show();
				}
				break;
			// Load reply: ret.setting must split into exactly five parts. For example, "1,0,1,0,0"
			// checks boxes 1 and 3 and clears the rest. "1,0,0,0," gives only four parts because
			// split drops trailing empty strings, so every box stays as it was and a toast is
			// shown.
			case 30:
				try {
					JSONObject jsonObject_ret = new JSONObject(msg.obj.toString());
					JSONObject jsonObject	= jsonObject_ret.getJSONObject("ret");
					String device_default_setting = jsonObject.getString("setting");
					String[] setting_str = device_default_setting.split(",");
					if(setting_str.length==5){
						checkBox1.setChecked(setting_str[0].equals("1"));
						checkBox2.setChecked(setting_str[1].equals("1"));
						checkBox3.setChecked(setting_str[2].equals("1"));
						checkBox4.setChecked(setting_str[3].equals("1"));
						checkBox5.setChecked(setting_str[4].equals("1"));
					}else{
						Toast.makeText(context, "默认设备设置数据有问题!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(context, "默认设备设置数据有问题!", Toast.LENGTH_SHORT).show();
				}
				break;
			
			default:
				break;
			}
			// Runs after every case, including unknown codes and parse failures, so each reply
			// closes the loading dialog.
			if (GPSLoadingBar != null && GPSLoadingBar.isShowing())
				GPSLoadingBar.dismiss();
			
		}
	};
	protected void show_dialog(String sb) {  
	    // A reply can come after the screen is closed, when its window is gone.
	    if (isFinishing() || isDestroyed()) return;
	    Dialog alertDialog = new AlertDialog.Builder(this).  
	        setMessage(sb).  
	        create();// 创建  
	    alertDialog.show();// 显示  
	    alertDialog.setCanceledOnTouchOutside(true);// 点击dialog以外的地方可关闭dialog  
	} 
	
	/**
	 * Called only when a box's state actually changes, whether the user taps it or the load
	 * handler calls setChecked.
	 */
	public class CheckBoxOnClickListener implements android.widget.CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
			button_mode_page_alarm.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Sends the fence radius with id 11. Non-empty text is sent exactly as typed, and empty input
	 * shows a message instead of sending.
	 */
	public void show_weilang_dialog(){
	 	AlertDialog.Builder alert = new AlertDialog.Builder(this);  
		 alert.setTitle("设置围栏范围");  
		 alert.setMessage("请输入要设置的围栏半径(米)");  
		 // Set an EditText view to get user input   
		 final EditText input = new EditText(this);  
		 input.setText("");
		 alert.setView(input);
		 alert.setNegativeButton("发送", new DialogInterface.OnClickListener() {  
		 	public void onClick(DialogInterface dialog, int whichButton) {  
		 		  String value = input.getText().toString();  
		 		if(input.getText().length()>0){   
					    Map params1 = new HashMap();  
						params1.put("imei", PageDefaultSettingActivity.this.IMEI_str);  
						params1.put("radius", input.getText().toString());					
						http_send(params1,11);
		 		}else show_dialog("围栏半径输入不能为空");
		    }
		 });
		 // The cancel handler is empty because builder dialogs dismiss themselves when any button
		 // is pressed.
		 alert.setPositiveButton("取消", new DialogInterface.OnClickListener() {  
		 	public void onClick(DialogInterface dialog, int which) {  
		 
		    }
		 });
		 alert.show();
	}
	/**
	 * Sends id 12 with opt "1" only when the typed text equals the password from the intent. A
	 * mismatch, including empty text, shows an error dialog, and if the intent had no password
	 * extra, no input can match.
	 */
	public void show_button2_dailog() {  
		AlertDialog.Builder alert = new AlertDialog.Builder(this); 
		final EditText input = new EditText(this); 
		alert.setView(input);
		Dialog alertDialog = alert.
				setMessage("是否设置设备断油电?").
				setTitle("请先输入登录密码").
				setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(input.getText().toString().equals(PageDefaultSettingActivity.this.password)){
							Map params1 = new HashMap();  
							params1.put("imei", PageDefaultSettingActivity.this.IMEI_str);  
							params1.put("opt", "1");					
							http_send(params1,12);//断油电
						}else show_dialog("输入密码错误");
					}
				}).
				setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).
				create();// 创建 
		alert.show();
		
	}
	/**
	 * Same flow as show_button2_dailog but sends opt "0", which case 12 of the handler reports as
	 * a restore.
	 */
	public void show_button3_dailog() {  
		AlertDialog.Builder alert = new AlertDialog.Builder(this); 
		final EditText input = new EditText(this); 
		alert.setView(input);
		Dialog alertDialog = alert.
				setMessage("是否设置设备恢复断油电?").
				setTitle("请先输入登录密码").
				setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(input.getText().toString().equals(PageDefaultSettingActivity.this.password)){
							Map params1 = new HashMap();  
							params1.put("imei", PageDefaultSettingActivity.this.IMEI_str);  
							params1.put("opt", "0");					
							http_send(params1,12);//恢复断油电
						}else show_dialog("输入密码错误");
					}
				}).
				setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).
				create();// 创建 
		alert.show();
		
	}
	/**
	 * Same steps as http_send with id 30, but with its own loading message; onCreate calls it
	 * once.
	 */
	private void get_the_current_setting_data(){
		Map params2 = new HashMap();  
		params2.put("imei", IMEI_str);  											
		HttpThread httpthread1 = new HttpThread(params2, handler, 30);//执行http操作类
		httpthread1.start_http();
		GPSLoadingBar=ProgressDialog.show(context, "", "同步数据中...");
		GPSLoadingBar.setCancelable(false);
		GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {  
		     public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
		                 if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN&&GPSLoadingBar.isShowing()) {  
		                      GPSLoadingBar.dismiss();
		                 }  
		             return false;  
		     }  
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a loading dialog still open when the screen closes before its reply arrives,
		// so its window is not leaked.
		if (GPSLoadingBar != null && GPSLoadingBar.isShowing())
			GPSLoadingBar.dismiss();
	}
}
