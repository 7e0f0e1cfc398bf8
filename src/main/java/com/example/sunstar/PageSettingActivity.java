/*
 * Settings menu that reads imei, password, devicetype and type from the launching intent and opens
 * sub-screens, passing each one a subset of these values. onCreate shows button3 only for device
 * types containing "LX_". The click listener maps each button to one target activity, and button5
 * is also gated on type and devicetype. Every launch goes through startActivityForResult with
 * request code 35 or 5.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

public class PageSettingActivity extends Activity {

	ImageButton button_back_page_alarm;
	Button button2, button3, button4, button5, button6, button7;

	Context context = this;
	String imei, password, devicetype,type;

	ProgressDialog GPSLoadingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_setting);

		button_back_page_alarm = (ImageButton) findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());

		button2 = (Button) findViewById(R.id.button2);
		button2.setOnClickListener(new ButtomOnClickListener());

		button3 = (Button) findViewById(R.id.button3);
		button3.setOnClickListener(new ButtomOnClickListener());

		button4 = (Button) findViewById(R.id.button4);
		button4.setOnClickListener(new ButtomOnClickListener());

		button5 = (Button) findViewById(R.id.button5);
		button5.setOnClickListener(new ButtomOnClickListener());

		button6 = (Button) findViewById(R.id.button6);
		button6.setOnClickListener(new ButtomOnClickListener());

		button7 = (Button) findViewById(R.id.button7);
		button7.setOnClickListener(new ButtomOnClickListener());

		// 获取传过来的imei
		Intent intents = getIntent();
		// The intent must carry extras, and devicetype must be non-null, since contains is called
		// on it right away.
		Bundle bundle1 = intents.getExtras();

		imei = bundle1.getString("imei");
		password = bundle1.getString("password");
		devicetype = bundle1.getString("devicetype");
		type = bundle1.getString("type");
		
        if(devicetype.contains("LX_"))
        {
        	button3.setVisibility(View.VISIBLE);
        }else
        {
        	button3.setVisibility(View.GONE);
        }
        
        
        Log.e("test1", "1:"+devicetype);
        Log.e("test2", "2:"+type);


	}

	public class ButtomOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Log.e("ButtomOnClickListener", "id:" + String.valueOf(v.getId()));

			switch (v.getId()) {
			case R.id.button_back_page_alarm:
				setResult(RESULT_FIRST_USER);
				finish();
				break;

			// Opens the default-settings screen with only imei and password.
			case R.id.button2:
			{

				Intent intent6 = new Intent();

				Bundle bundle6 = new Bundle();

				bundle6.putString("imei", imei);
				bundle6.putString("password", password);
				intent6.putExtras(bundle6);
				intent6.setClass(PageSettingActivity.this,
						PageDefaultSettingActivity.class);
				startActivityForResult(intent6, 35);

			}

				break;
			// button4 and button3 both open WebCMDViewActivity and differ only in settype: 1 here,
			// 4 for button3.
			case R.id.button4:
			{

				Intent intent8 = new Intent();

				Bundle bundle8 = new Bundle();

				bundle8.putString("imei", imei);
				bundle8.putString("password", password);
				bundle8.putString("devicetype", devicetype);
				bundle8.putInt("settype", 1);
				intent8.putExtras(bundle8);
				intent8.setClass(PageSettingActivity.this,
						WebCMDViewActivity.class);
				startActivityForResult(intent8, 35);

			}

				break;
			case R.id.button3:
			{

				Intent intent7 = new Intent();

				Bundle bundle7 = new Bundle();

				bundle7.putString("imei", imei);
				bundle7.putString("password", password);
				bundle7.putString("devicetype", devicetype);
				bundle7.putInt("settype", 4);
				intent7.putExtras(bundle7);
				intent7.setClass(PageSettingActivity.this,
						WebCMDViewActivity.class);
				startActivityForResult(intent7, 35);

			}

				break;
			case R.id.button5:
			
				// Bluetooth settings open only when type is "1" and devicetype is exactly "YCKC";
				// any other login gets a toast instead. type must be non-null here.
				if(type.equals("1")&&devicetype.equals("YCKC"))
				{
					Intent intent1 = new Intent();

					Bundle bundle1 = new Bundle();

					bundle1.putString("imei", imei);
					intent1.putExtras(bundle1);
					intent1.setClass(PageSettingActivity.this,
							PageBLESettingActivity.class);
					startActivityForResult(intent1, 5);
				}else
				{
					
					Toast.makeText(context, "不是一键控车的设备号登陆,无法使用蓝牙功能",
							Toast.LENGTH_LONG).show();
				}


				break;
			// Opens the command check screen with only imei.
			case R.id.button6:
			{

				Intent intent16 = new Intent();

				Bundle bundle16 = new Bundle();

				bundle16.putString("imei", imei);
				intent16.putExtras(bundle16);
				intent16.setClass(PageSettingActivity.this,
						PageCheckCMDActivity.class);
				startActivityForResult(intent16, 35);

			}

				break;	
			case R.id.button7:
				open_the_bluetoothmainview();	
			

				break;
			
			}

		}

	}
	
	/**
	 * Unlike button5, this launch has no device check, and it passes type and password along with
	 * imei.
	 */
	private void open_the_bluetoothmainview()
	{
		
		Intent intent1 = new Intent();

		Bundle bundle1 = new Bundle();

		bundle1.putString("imei", imei);
		bundle1.putString("type", type);
		bundle1.putString("password", password);
		intent1.putExtras(bundle1);
		intent1.setClass(PageSettingActivity.this,
				MediaPlayViewActivity.class);
		startActivityForResult(intent1, 5);
		
		
	}

}
