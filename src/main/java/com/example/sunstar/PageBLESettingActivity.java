/*
 * A settings screen lets the user switch automatic BLE scanning and automatic reconnection on or
 * off, start a scan, or pick a device to connect to. Each switch is saved in the "sunstar"
 * preferences file and also stored in the shared MapApplication object. A scan first derives
 * app.BLERootKey from the IMEI passed in the launch intent, then calls scanLeDevice on the
 * application's BLE service. Picking a device opens BLESearchActivity with request code 2, and the
 * "mac" it returns is passed to connect. Both scanning and connecting show the application's
 * loading bar, which onDestroy closes.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.sunstar.tool.copy.EncryptUtil;

import java.util.Timer;
import java.util.TimerTask;

public class PageBLESettingActivity extends Activity {
	/**
	 * Holds the activity itself so the inner listener classes can pass it to Intent.setClass and
	 * startGPSLoadingBar.
	 */
	Context context=this;
	private MapApplication app;
	ImageButton button_back_page_alarm,button_mode_page_alarm;
	Button button1_page5,button2_page5;//用于直接开始蓝牙搜索
	CheckBox checkBox1,checkBox2;
	ProgressDialog GPSLoadingBar;
	/**
	 * Filled from the "imei" extra in onCreate and read again on every scan to rebuild the BLE
	 * root key.
	 */
	String IMEI_str;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_blesetting);
		app=(MapApplication)getApplication();
		button_back_page_alarm=(ImageButton)findViewById(R.id.button_back_page_alarm);
		button_mode_page_alarm=(ImageButton)findViewById(R.id.button_mode_page_alarm);
		button_mode_page_alarm.setOnClickListener(new ButtomOnClickListener());				
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		checkBox1=(CheckBox)findViewById(R.id.checkBox1);
		checkBox2=(CheckBox)findViewById(R.id.checkBox2);
		// The boxes are set from the application's state before their listeners are attached, so
		// these initial setChecked calls neither write preferences nor start a scan.
		checkBox1.setChecked(app.getIsAutoBLEScan());
		checkBox2.setChecked(app.getIsAutoBLEConnect());
		checkBox1.setOnCheckedChangeListener(new CheckBox1OnClickListener()); 
		checkBox2.setOnCheckedChangeListener(new CheckBox2OnClickListener()); 	
	    button1_page5=(Button)findViewById(R.id.button1_page5);
	    button2_page5=(Button)findViewById(R.id.button2_page5);
	    button1_page5.setOnClickListener(new ButtomOnClickListener());
	    button2_page5.setOnClickListener(new ButtomOnClickListener());					   
		Intent intents = getIntent();  
		IMEI_str=intents.getExtras().getString("imei");
	}

	@Override
	protected void onDestroy() {
		 super.onDestroy();
		 // The loading bar is owned by the application object, so it is closed here to keep it
		 // from outliving the activity that opened it.
		 app.clostGPSLoadingBar();
	}		
	/**
	 * One class serves the back button and both page buttons, dispatching on the view id;
	 * button_mode_page_alarm also uses it but matches no case, so its clicks are only logged.
	 */
	public class ButtomOnClickListener implements View.OnClickListener {		
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:"+String.valueOf(v.getId()));
			switch(v.getId())
			{	
				case R.id.button_back_page_alarm:
				{
	 				 // Result code 1 tells the calling activity the user went back.
	 				 setResult(1); 	 	  
		             finish();	   	
				}
				break;		
				case R.id.button1_page5:
				{    
					if(app.mBluetoothLeService!=null)
					{
						// Any current connection is dropped before the search screen opens; the
						// chosen device comes back through onActivityResult with request code 2.
						app.mBluetoothLeService.disconnect();
					}
		  		    Intent intent=new Intent();
		  		    intent.setClass(context, BLESearchActivity.class);
		  		    startActivityForResult(intent, 2); 	
				}
				break;		
				case R.id.button2_page5:
				{    
				    clickSearchButton();								
				}
				break;	
			}			
		}		 
	}
	public class CheckBox1OnClickListener implements CompoundButton.OnCheckedChangeListener{		
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
			// commit writes synchronously, and the same value is mirrored into the application
			// object so the setting applies at once and survives a restart.
			SharedPreferences sharedata =getSharedPreferences("sunstar", Context.MODE_PRIVATE);  
	        SharedPreferences.Editor sharedata1=sharedata.edit();
			sharedata1.putBoolean("isAutoBLEScan", isChecked);
			app.setIsAutoBLEScan(isChecked);
			sharedata1.commit();			
			// The box stays disabled until the three-second timer below fires, so a toggle cannot
			// start a scan and a disconnect in quick succession.
			checkBox1.setEnabled(false);   
			if(isChecked)
			{
				//启动搜索蓝牙
				DoOneBLEsearch();
			}
			else
			{
				//断开蓝牙连接
				if(app.mBluetoothLeService!=null)
				{
					app.mBluetoothLeService.disconnect();
				}
				
			}
			// 3秒后重新启用复选框
		    TimerTask task = new TimerTask(){
		      public void run() 
		      {
		          // TimerTask runs on the Timer's own thread, so it posts what=123 to the handler,
		          // which re-enables the box on the thread that created the activity.
		          Message message = new Message();
		          message.what = 123;
		          handler.sendMessage(message);
		      } 		      
		    };		   
		    // Each toggle creates a new Timer that runs its task once.
		    Timer timer = new Timer();
		    timer.schedule(task, 3000);					
		}		
	}
	public class CheckBox2OnClickListener implements CompoundButton.OnCheckedChangeListener{		
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
			SharedPreferences sharedata =getSharedPreferences("sunstar", Context.MODE_PRIVATE);  
	        SharedPreferences.Editor sharedata1=sharedata.edit();
			// Unlike auto-scan, this switch starts nothing and does not disable the box; it only
			// saves the value and shows a toast.
			sharedata1.putBoolean("isAutoBLEConnect", isChecked);
			app.setIsAutoBLEConnect(isChecked);
			sharedata1.commit();
			Toast.makeText(getApplicationContext(), "断线重连："+String.valueOf(isChecked), Toast.LENGTH_SHORT).show();					
		}		
	}	
	private void clickSearchButton()
	{
		DoOneBLEsearch();
	}
	private void DoOneBLEsearch()
	{
		Log.e("DoOneBLEsearch","DoOneBLEsearch");
		// Without a service nothing is scanned and BLERootKey is left unchanged.
		if(app.mBluetoothLeService==null)
		{
			Toast.makeText(getApplicationContext(), "蓝牙搜索启动失败", Toast.LENGTH_SHORT).show();
		}
		else
		{
	        String oldkey=IMEI_str;
	        // The key is recomputed from the IMEI before every scan, so the service always scans
	        // with the key for this IMEI.
	        app.BLERootKey=EncryptUtil.encryptBLE(oldkey);	        
	        Log.e("BLERootKey","BLERootKey set");		 			
			app.mBluetoothLeService.scanLeDevice(true);	
			app.startGPSLoadingBar(context);
		}		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	    // Only request 2 from BLESearchActivity is handled, and only with RESULT_OK; the "mac"
	    // extra is the address handed to connect.
	    if (requestCode == 2) 
	    {	    	
	        if (resultCode == RESULT_OK) 
	        {	        	
        		String name =data.getStringExtra("name");
        		String mDeviceAddress =data.getStringExtra("mac");
        		Log.e("onActivityResult", "mDeviceAddress="+mDeviceAddress);
        		if(app.mBluetoothLeService==null)
        		{
        			Toast.makeText(getApplicationContext(), "蓝牙连接失败", Toast.LENGTH_SHORT).show();
        		}
        		else
        		{
        			app.mBluetoothLeService.connect(mDeviceAddress);
    				app.startGPSLoadingBar(context);
        		}
	        }
	     }
	}			
	/**
	 * Handles only what=123 from the checkbox timer; other messages are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 123: {						
				checkBox1.setEnabled(true);
			}
			break;	
		}
	}
	};	
}
