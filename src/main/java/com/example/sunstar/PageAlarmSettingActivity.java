/*
 * Lets the user change a device's alarm settings, some on a server and some on the phone. Each
 * server action builds a parameter map with loginNo and type and passes it to an HttpThread with a
 * request code of 15, 16 or 17. While the request runs, a progress dialog is shown. The reply
 * comes back to handler, which updates checkBox1 or setting_str and closes the dialog. The vibrate
 * and sound checkboxes are saved only in the "sunstar" SharedPreferences file, and button2 opens
 * PageAlarmTimeActivity for the alarm time window.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.sunstar.tool.copy.HttpThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PageAlarmSettingActivity extends Activity{
	/**
	 * Shared by all three requests. Each request replaces it with a new dialog, and the handler
	 * dismisses whichever one is current when a reply arrives.
	 */
	ProgressDialog GPSLoadingBar;
	Context context=this;
	ImageButton button_back_page_alarm;
	Button button_mode_page_alarm;
	ImageButton button_update_page_alarm;
	CheckBox checkBox1,checkBox2,checkBox3;
	RelativeLayout lay1,lay2;
	Button button1,button2;
	/**
	 * Read from the launching intent's extras, sent with every request, and passed on to the time
	 * screen.
	 */
	String loginNo;
	String type;
	/**
	 * Comma-separated list of 15 flags, one per alarm type, where "0" means off. Replies 16 and 17
	 * replace it with the server's string.
	 */
	String setting_str;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_alarm_setting);
		Intent intents=getIntent();
		Bundle bundle1=intents.getExtras();
		loginNo=bundle1.getString("loginNo");
		type=bundle1.getString("type");

		// Fifteen zeros match the 15-element array built in the dialog, so until reply 17 arrives
		// the dialog opens with nothing selected.
		setting_str="0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
		button_back_page_alarm=(ImageButton)findViewById(R.id.button_back_page_alarm);
		button_mode_page_alarm=(Button)findViewById(R.id.button_mode_page_alarm);
		button_update_page_alarm=(ImageButton)findViewById(R.id.button_update_page_alarm);
		button_mode_page_alarm.setOnClickListener(new ButtomOnClickListener());	
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());	
		button_update_page_alarm.setOnClickListener(new ButtomOnClickListener());	
		
		button1=(Button)findViewById(R.id.button1);
		button2=(Button)findViewById(R.id.button2);
		button1.setOnClickListener(new ButtomOnClickListener());	
		button2.setOnClickListener(new ButtomOnClickListener());	
		
		lay1=(RelativeLayout)findViewById(R.id.lay1);
		lay2=(RelativeLayout)findViewById(R.id.lay2);
		lay1.setVisibility(View.GONE);
		lay2.setVisibility(View.GONE);

		checkBox1=(CheckBox)findViewById(R.id.checkBox1);
		checkBox2=(CheckBox)findViewById(R.id.checkBox2);
		checkBox3=(CheckBox)findViewById(R.id.checkBox3);
		// This listener is attached before the settings request goes out, so when a reply later
		// sets checkBox1, the two rows appear or hide to match.
		checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					lay1.setVisibility(View.VISIBLE);
					lay2.setVisibility(View.VISIBLE);
				}
				else{
					lay1.setVisibility(View.GONE);
					lay2.setVisibility(View.GONE);
				}
			}
		});
		
		get_the_current_setting_data();
		SharedPreferences sharedata = this.getSharedPreferences("sunstar",Context.MODE_PRIVATE);
		// The stored value is applied before the listener is attached, so this initial setChecked
		// does not write back to preferences. Vibrate and sound default to true when they were
		// never saved.
		checkBox2.setChecked(sharedata.getBoolean("vibrate", true));
		checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				SharedPreferences sharedata=getSharedPreferences("sunstar",android.content.Context.MODE_PRIVATE);	
				SharedPreferences.Editor sharedata_editor=sharedata.edit();
				sharedata_editor.putBoolean("vibrate",isChecked);
				sharedata_editor.commit();
			}
		});	
		checkBox3.setChecked(sharedata.getBoolean("sound", true));
		checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				SharedPreferences sharedata=getSharedPreferences("sunstar",android.content.Context.MODE_PRIVATE);	
				SharedPreferences.Editor sharedata_editor=sharedata.edit();
				sharedata_editor.putBoolean("sound",isChecked);
				sharedata_editor.commit();
			}
		});			
	}
	/**
	 * Created while the activity is constructed on the main thread, so it runs there and may
	 * safely touch the views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("handler", "msg.what="+msg.what+" msg.obj"+msg.obj);
			JSONObject result;
		 	// Each case matches the code given to HttpThread: 15 is the alarm on/off switch, 16
		 	// the alarm type upload and 17 the fetch of current settings. Code 0 shows a timeout
		 	// message.
		 	switch(msg.what){
		 		case 15:
			 		try {
			 			result=new JSONObject(msg.obj.toString());
			 			String ret_str=result.getString("ret");
			 			// A "1" checks the box and anything else unchecks it. The success toast is
			 			// shown either way.
			 			if(ret_str.equals("1")){
			 				checkBox1.setChecked(true);
			 			}else{
			 				checkBox1.setChecked(false);
			 			}
						Toast.makeText(context,"接受新消息通知设置成功!",Toast.LENGTH_SHORT).show();
					} catch (JSONException e1) {
						e1.printStackTrace();
						Toast.makeText(context,"接受新消息通知设置返回数据有问题!",Toast.LENGTH_SHORT).show();
					}
			 		break;
		 		case 16:
			 		try {
			 			 result=new JSONObject(msg.obj.toString());
			 			 // The server's returned string replaces the local copy, and the next type
			 			 // dialog reads it.
			 			 setting_str=result.getString("ret");
			 			 Toast.makeText(context,"报警消息类型设置上传成功!",Toast.LENGTH_SHORT).show();
					} catch (JSONException e1) {
						e1.printStackTrace();
						Toast.makeText(context,"报警消息类型设置返回数据有问题!",Toast.LENGTH_SHORT).show();
					}
			 		break;
		 		case 17:
			 		try {
			 			 result=new JSONObject(msg.obj.toString());
			 			 // The reply must hold a "ret" object with "setting" and "isalarm"; a
			 			 // missing key raises JSONException and shows the error toast. setting_str
			 			 // is assigned before "isalarm" is read, so it may already have changed
			 			 // when that error occurs.
			 			 JSONObject data_json=result.getJSONObject("ret");
			 			 setting_str=data_json.getString("setting");
			 			 String isalarm_str=data_json.getString("isalarm");
			 			 if(isalarm_str.equals("1")){
			 				 checkBox1.setChecked(true);
			 			 }else{
			 				 checkBox1.setChecked(false);
			 			 }
					} catch (JSONException e1) {
						e1.printStackTrace();
						Toast.makeText(context,"报警消息类型设置返回数据有问题!",Toast.LENGTH_SHORT).show();
					}
			 		break;
		 		case 0:
		 			Toast.makeText(context,"通讯超时,请检测网络",Toast.LENGTH_SHORT).show();
		 			break;
		 	}
		 	// Runs after the switch for every msg.what, including values the switch ignores.
		 	if(GPSLoadingBar!=null&&GPSLoadingBar.isShowing())
			{
				GPSLoadingBar.dismiss();
			}
		}
	};
	public class ButtomOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:"+String.valueOf(v.getId()));
			switch(v.getId()){
				case R.id.button_mode_page_alarm:
					Map<String, String> params=new HashMap<String,String>();
					params.put("loginNo",loginNo);
					params.put("type",type);
					// Sends checkBox1's current state as "1" or "0". The box is then set again
					// from the reply.
					params.put("isalarm",checkBox1.isChecked()?"1":"0");
					HttpThread t=new HttpThread(params,handler,15);
					t.start_http();
					GPSLoadingBar=ProgressDialog.show(context,"",  "Loading...");
					// Touches outside the dialog do not close it, but pressing back does.
					// Returning false leaves the key unconsumed, and the request keeps running, so
					// its reply is still handled.
					GPSLoadingBar.setCancelable(false);
					GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {								
						@Override
						public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event) 
						{
							if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() ==KeyEvent.ACTION_DOWN&& GPSLoadingBar.isShowing()) 
							{
								GPSLoadingBar.dismiss();
							}
							return false;
						}
					});
					break;
				case R.id.button_back_page_alarm:
					// Result code 1 tells the caller the user left with the back button.
					setResult(1);
					finish();
					break;
				case R.id.button_update_page_alarm:
					get_the_current_setting_data();
					break;
				case R.id.button2:			
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putString("loginNo", loginNo);
					bundle.putString("type", type);
					intent.putExtras(bundle);
					intent.setClass(PageAlarmSettingActivity.this, PageAlarmTimeActivity.class);
					// Request code 70. The time screen saves its own values to preferences.
					startActivityForResult(intent, 70);
				break;
				case R.id.button1:
					show_alarm_tpye_select_dialog();
					break;
			}
		}
	}
	/**
	 * Builds the checked states from setting_str, shows a 15-item multi-choice dialog, and on
	 * confirm uploads the choices as request 16.
	 */
	public void show_alarm_tpye_select_dialog(){			
		String[] multiChoiceItems = getResources().getStringArray(R.array.alarm_type);
		final boolean[] defaultSelectedStatus = new boolean[15];
		String[] check=setting_str.split(",");
		try{
			for(int i=0;i<defaultSelectedStatus.length;i++){
				// Any value other than "0" counts as selected. If setting_str has fewer than 15
				// parts, the out-of-range index stops the loop inside the try, and the remaining
				// entries stay false; for example, "1,0,1" gives true, false, true and then twelve
				// false.
				defaultSelectedStatus[i]=!(check[i].equals("0"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		final StringBuilder sb = new StringBuilder();
		new AlertDialog.Builder(context).setTitle("报警消息类型设置").setMultiChoiceItems(
				multiChoiceItems, defaultSelectedStatus,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
										boolean isChecked) {
						// Edits the same array the confirm handler reads, so the user's toggles
						// reach the upload.
						defaultSelectedStatus[which] = isChecked;
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Turns the flags back into the server format; for example, selecting only
						// items 0 and 2 gives "1,0,1,0,0,0,0,0,0,0,0,0,0,0,0".
						sb.append(defaultSelectedStatus[0]?"1":"0");
						for (int i = 1; i < defaultSelectedStatus.length; i++) 
							sb.append(",").append(defaultSelectedStatus[i]?"1":"0");
						Map<String, String> params=new HashMap<String,String>();
						params.put("loginNo",loginNo);
						params.put("type",type);
						// setting_str itself is left alone here; only reply 16 updates it.
						params.put("setting",sb.toString());
						HttpThread t=new HttpThread(params,handler,16);
						t.start_http();
						GPSLoadingBar=ProgressDialog.show(context,"",  "Loading...");
						GPSLoadingBar.setCancelable(false);
						GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {								
							@Override
							public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event) 
							{
								if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() ==KeyEvent.ACTION_DOWN&& GPSLoadingBar.isShowing()) 
								{
									GPSLoadingBar.dismiss();
								}
								return false;
							}
						});

					}
})
			  // 这个消极的按钮通常用于取消对话框
			.setNegativeButton("取消", null).show();

	}
	/**
	 * Asks the server for the current on/off state and type flags, and reply 17 fills them in. It
	 * is called at startup and by the refresh button.
	 */
	private void get_the_current_setting_data(){
		Map<String, String> params=new HashMap<String,String>();
		params.put("loginNo",loginNo);
		params.put("type",type);
		HttpThread t=new HttpThread(params,handler,17);
		t.start_http();
		GPSLoadingBar=ProgressDialog.show(context,"",  "同步数据中...");
		GPSLoadingBar.setCancelable(false);
		GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {								
			@Override
			public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event) 
			{
				if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() ==KeyEvent.ACTION_DOWN&& GPSLoadingBar.isShowing()) 
				{
					GPSLoadingBar.dismiss();
				}
				return false;
			}
		});		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent every time the activity is destroyed, whether by the back button or any other
		// finish.
		Intent intent=new Intent();
        intent.setAction("com.example.sunstar.params");
        sendBroadcast(intent);	
	}
}
