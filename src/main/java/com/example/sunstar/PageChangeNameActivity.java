/*
 * Lets the user edit a device's name, plate number, contact, contact phone, speed limit and two
 * alarm switches, and submit them. onCreate fills name and plate from the launching intent and
 * sends request 114, whose reply fills the other fields. Submitting sends every field as request
 * 113 behind a progress dialog; a successful 113 reply returns the new name and plate with
 * RESULT_OK and closes the screen. Checking the speed box by hand opens a dialog for the limit,
 * and isUserClick keeps the listener from reopening it when the code itself checks the box.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sunstar.tool.copy.HttpThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PageChangeNameActivity extends Activity
{
	Context context = this;
	ImageButton button_back_page_alarm;
	Button button_mode_page_alarm;
	
	 EditText editText1;
	 EditText editText2;
	 EditText contactsphone_et;
	 EditText contacts_et;
	 TextView outspeed_et;
	 CheckBox outspeedalarm_cb;
	 CheckBox outlinealarm_cb;
	 
	 
	 /**
	  * True when the next checked event on the speed box comes from the user; false while the code
	  * re-checks it after a valid limit was entered or sets it from a 114 reply.
	  */
	 Boolean isUserClick;
	 
	 /**
	  * Limit sent as outspeed on submit; it starts as "0" and is replaced by the 114 reply or by
	  * an accepted dialog entry, kept as the typed text.
	  */
	 String speedstr;
	 
	 /**
	  * Created only on submit; the handler dismisses it after any message, and it stays null until
	  * the first submit.
	  */
	 ProgressDialog GPSLoadingBar;
	 
	 String imei;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_changename);
		// 控件数据构造
		button_back_page_alarm = (ImageButton) findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		button_mode_page_alarm = (Button) findViewById(R.id.button_mode_page_alarm);
		button_mode_page_alarm.setOnClickListener(new ButtomOnClickListener());		
		
		editText1=(EditText) findViewById(R.id.editText1);
		editText2=(EditText) findViewById(R.id.editText2);
		contactsphone_et=(EditText) findViewById(R.id.editText4);
		contacts_et=(EditText) findViewById(R.id.editText5);
		outspeed_et=(TextView) findViewById(R.id.textView_speed);
		outspeedalarm_cb=(CheckBox) findViewById(R.id.checkBox6);
		outlinealarm_cb=(CheckBox) findViewById(R.id.checkBox7);
		
		Intent intents = this.getIntent();
		Bundle bundle1 = intents.getExtras();
		imei=bundle1.getString("imei");
		// 界面数据配置
		 editText1.setText(bundle1.getString("name"));
		 editText2.setText(bundle1.getString("plateNumber"));
		 
		 speedstr="0";
		 // Must start true so the user's first check opens the dialog.
		 isUserClick=true;
		 //超速设置控制
		 outspeedalarm_cb .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()  
		 {    
			   public void onCheckedChanged(CompoundButton buttonView,
		                boolean isChecked) {
			  if(isChecked)
			  {
				// A user check is undone at once: the flag goes false, setChecked(false) fires
				// this listener again with false and hides the limit, then the dialog opens. Only
				// a valid dialog entry checks the box again, and that call lands in the else
				// branch below, which sets the flag back to true.
				if(isUserClick)
				{
					isUserClick=false;
					outspeedalarm_cb.setChecked(false);
					show_set_the_outspeed_dailog();
				}else
				{
					isUserClick=true;
				}				
			  }else
			  {
                  // Unchecking hides the limit but keeps speedstr, so the old limit is still sent
                  // along with outspeedalarm 0.
                  outspeed_et.setVisibility(View.GONE); 
			  }
		}
		}); 
		 
		 //获取同步的参数设置
		 get114cmddata();
		 
	}
	/**
	 * 获取设备的参数设置
	 */
	private void get114cmddata() {
		Map<String, Object> params1 = new HashMap<String, Object>();
		params1.put("imei", imei);
		// The tag 114 routes the reply to the matching branch of the handler.
		HttpThread httpthread = new HttpThread(params1, handler, 114);
		httpthread.start_http();
	}
	
	
	
	/**
	 * 消息获取数据
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Log.e("handler", "msg.what=" + msg.what+" msg.obj"+msg.obj);
			// Every message, including timeout 0 and unknown codes, reaches the progress dialog
			// dismissal after the switch.
			switch (msg.what)
			{
			// http超时处理
			case 0:Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT).show();
				break;
			case 113: {
				try
				{
					JSONObject jo = new JSONObject(msg.obj.toString());
					JSONObject ret = jo.getJSONObject("ret");
					// For both 113 and 114, ret.ret is read as a string and only "0" means
					// failure; any other value counts as success.
					String resnum = ret.getString("ret");
                     //修改参数
					if(resnum.equals("0"))
					{
						Toast.makeText(context, "修改设备信息失败", Toast.LENGTH_SHORT).show();
					}else
					{
                        // The caller gets back the name and plate as typed here, not values echoed
                        // by the server.
                        Intent intent=new Intent();
                        intent.putExtra("name", editText1.getText().toString());
                        intent.putExtra("plateNumber", editText2.getText().toString());  
                        setResult(RESULT_OK,intent);
                        PageChangeNameActivity.this.finish();
					}
					

				} catch (JSONException e1)
				{
					e1.printStackTrace();			
	                Toast.makeText(context,  "修改设备信息出错", Toast.LENGTH_SHORT).show();
				}

			}
				break;
				
			case 114: {
					try {
						JSONObject jo = new JSONObject(msg.obj.toString());
						JSONObject ret = jo.getJSONObject("ret");
						String resnum = ret.getString("ret");
						//更新信息
					    if(resnum.equals("0"))
					    {
					    	Toast.makeText(context, "获取设备信息失败", Toast.LENGTH_SHORT).show();
					    }else
					    {
					    	contactsphone_et.setText(ret.getString("contactsphone"));
					    	contacts_et.setText(ret.getString("contacts"));
					    	// For outspeed "80" the label shows 80km/h and a submit resends "80"
					    	// unless the dialog changes it.
					    	speedstr=ret.getString("outspeed");
					    	outspeed_et.setText(speedstr+"km/h");
					    	if (ret.getString("outspeedalarm").equals("0")) {
								outspeed_et.setVisibility(View.GONE);
								outspeedalarm_cb.setChecked(false);
							} else {
								outspeed_et.setVisibility(View.VISIBLE);
								// Clearing the flag first makes the listener, if it fires, reset
								// the flag instead of opening the dialog.
								isUserClick=false;
								outspeedalarm_cb.setChecked(true);
							}
					    	
							if (ret.getString("outlinealarm").equals("0")) {
								outlinealarm_cb.setChecked(false);
							} else {
								outlinealarm_cb.setChecked(true);
							}
					    }


					} catch (JSONException e1) {
						e1.printStackTrace();
						Toast.makeText(context,  "获取设备信息出错", Toast.LENGTH_SHORT).show();
					}

				}
				break;	
			}
			if (GPSLoadingBar != null && GPSLoadingBar.isShowing()) {
				GPSLoadingBar.dismiss();
			}
		}
	};

	public class ButtomOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Log.e("ButtomOnClickListener", "id:" + String.valueOf(v.getId()));
			switch (v.getId())
			{
			case R.id.button_back_page_alarm:
				PageChangeNameActivity.this.setResult(1);
				PageChangeNameActivity.this.finish();
				break;
			case R.id.button_mode_page_alarm:// 修改信息
				// An empty name blocks submission silently: no request and no message.
				if (editText1.getText().length()>0)
				{
					// 发送http信息
					Map<String, Object> params1 = new HashMap<String, Object>();
					params1.put("imei", imei);
					params1.put("name", editText1.getText().toString());
					params1.put("plateNumber", editText2.getText().toString());
					params1.put("contactsphone",contactsphone_et.getText().toString());
					params1.put("contacts", contacts_et.getText().toString());
					params1.put("outspeed", speedstr);
					// The alarm switches are sent as the integers 1 or 0; the other fields are
					// strings.
					params1.put("outspeedalarm", outspeedalarm_cb.isChecked()?1:0);
					params1.put("outlinealarm", outlinealarm_cb.isChecked()?1:0);
					HttpThread httpthread = new HttpThread(params1, handler, 113);
					httpthread.start_http();
					// 请求等待
					GPSLoadingBar = ProgressDialog.show( PageChangeNameActivity.this.context, "",
							"提交中");
					// Not cancelable, so back does not close it by default; the key listener
					// dismisses it by hand on back press without touching the request, whose reply
					// is still handled.
					GPSLoadingBar.setCancelable(false);
					GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener()
					{
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getAction() == KeyEvent.ACTION_DOWN) {
								if (GPSLoadingBar.isShowing()) {
									GPSLoadingBar.dismiss();
								}
							}
							return false;
						}
					});
				}
				break;
			default:
			}
		}
	}
	
	/**
	 * 设置超速报警的界面
	 */
	public void show_set_the_outspeed_dailog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText input=new EditText(this);
		// Number input keeps the keyboard numeric, but empty or too-long text can still arrive and
		// is caught below.
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);
		alert.setMessage("限速（km/h）");
		alert.setTitle("超速设置(至少大于20)");
		// Prefilled with the current limit, which is "0" until the 114 reply arrives.
		input.setText(speedstr);
		// The negative button carries the confirm label 确定 and the positive one the cancel label
		// 取消; each handler acts as its label says.
		alert.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//用户选择了确定
				// 空输入或无法解析的数值按不合格处理
				int speed;
				try {
					speed = Integer.parseInt(input.getText().toString());
				} catch (NumberFormatException e) {
					speed = 0;
				}
				// Empty or unparsable text becomes 0, and "15" gives 15; both are rejected, while
				// 20 and above are accepted. On rejection the flag is re-armed so the next user
				// check opens the dialog again, and the box stays unchecked.
				if (speed<20)
				{
					isUserClick=true;
					Toast.makeText(context,  "超速设置不能小于20km/h,请重新输入", Toast.LENGTH_SHORT).show();
				}else
				{
					outspeed_et.setVisibility(View.VISIBLE);
					// speedstr keeps the raw text, so an entry "080" is stored and sent as "080"
					// though it parsed as 80.
					speedstr=input.getText().toString();
					outspeed_et.setText(speedstr+"km/h");
					// isUserClick is still false here, so this check reaches the listener's else
					// branch and re-arms the flag without reopening the dialog.
					outspeedalarm_cb.setChecked(true);			
				    dialog.dismiss(); 
				}				      					   
			}
		}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel leaves the box unchecked and only re-arms the flag for the next user
				// check.
				isUserClick=true;
				dialog.dismiss();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Back or a tap outside re-arms it as 取消 does.
				isUserClick=true;
			}
		}).create();
     	alert.show();
	}
	
}
