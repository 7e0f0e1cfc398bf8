/*
 * Lets the user view and edit six vehicle settings for the device given by the "imei" extra.
 * onCreate fills the fields from the application's shared model and then sends request 63 for
 * fresh values. The handler stores that reply in the model and copies it back into the fields
 * through updatedata. Save runs send62CMD, which posts request 62 behind a progress dialog. The
 * same handler answers both requests, keyed by msg.what, and treats what 0 as a timeout.
 */
package com.example.sunstar;

import android.app.Activity;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.sunstar.tool.copy.HttpThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PageYCKCSettingActivity extends Activity {
	Context context = this;
	/**
	 * Only the save request shows this dialog; request 63 runs without one. It is replaced on each
	 * submit and closed by the reply, by a timeout or by Back.
	 */
	ProgressDialog GPSLoadingBar;
	Button  button_mode_page_alarm;
	ImageButton button_back_page_alarm;
	/**
	 * Read once from the launching intent's extras and sent with both requests.
	 */
	String imei;
	EditText editText1;//油箱容积
	EditText editText2;//仪表基准里程
	EditText editText3;//平均油耗
	EditText editText4;//汽车排量
	EditText editText5;//汽车品牌
	EditText editText6;//出厂年份
	/**
	 * Its mYCKCSetModel is what the fields display; reply 63 writes into it and updatedata reads
	 * from it.
	 */
	private MapApplication app;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_yckcsetting);
       
        app = (MapApplication)this.getApplication();

		button_back_page_alarm = (ImageButton) findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		button_mode_page_alarm = (Button) findViewById(R.id.button_mode_page_alarm);
		button_mode_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		editText3 = (EditText) findViewById(R.id.editText3);
		editText4 = (EditText) findViewById(R.id.editText4);
		editText5 = (EditText) findViewById(R.id.editText5);
		editText6 = (EditText) findViewById(R.id.editText6);
		
		Intent intents = this.getIntent(); 
		Bundle bundle1 = intents.getExtras();
		imei = bundle1.getString("imei");
		
		// Shows whatever the model already holds, until reply 63 replaces it.
		updatedata();
			
        // Only the first three fields are limited to decimal numbers. Field 4 is checked by
        // parsing in send62CMD, and fields 5 and 6 accept any text, even empty.
        editText1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        
        // The reply arrives later on the handler, which then refreshes the fields already looked
        // up above.
        get63cmddata();
	}
	
	/**
	 * Copies all six model values into the fields. Because it also runs after every reply 63, it
	 * overwrites anything the user typed before that reply arrived.
	 */
	private void updatedata()
	{
		editText1.setText(app.mYCKCSetModel.getDescirbeByfuelTank());
		editText2.setText(app.mYCKCSetModel.getDescirbeByMileage());
		editText4.setText(app.mYCKCSetModel.getDescirbeBycarDist());
		editText5.setText(app.mYCKCSetModel.carModel);
		editText6.setText(app.mYCKCSetModel.saleYear);
		editText3.setText(app.mYCKCSetModel.getDescirbeByaverageOil());

	}
	
	/**
	 * Hides the keyboard, requires fields 1 to 3 and a numeric displacement, then submits all six
	 * values as request 62 behind a progress dialog.
	 */
	private void send62CMD()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
		    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
		
		// Only emptiness is checked, so a field holding just a space passes.
		if(editText1.getText().length() == 0)
		{
			Toast.makeText(context, "油箱容积不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(editText2.getText().length() == 0)
		{
			Toast.makeText(context, "仪表里程不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(editText3.getText().length() == 0)
		{
			Toast.makeText(context, "平均油耗不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		Map params1 = new HashMap();
		// The displacement is sent as tenths, truncated to an int. For example, "1.6" becomes 16
		// and "2.05" becomes 20. An empty or non-numeric field is refused.
		float pailiang2;
		try {
			pailiang2 = Float.parseFloat(editText4.getText().toString()) * 10;
		} catch (NumberFormatException e) {
			Toast.makeText(context, "汽车排量输入有误", Toast.LENGTH_SHORT).show();
			return;
		}
    	int pailiang = (int) pailiang2;
    	
		params1.put("imei", imei);
		params1.put("fuelTank", editText1.getText().toString());
		params1.put("baseMileage", editText2.getText().toString());
		params1.put("carDist", String.valueOf(pailiang));
		params1.put("carModel", editText5.getText().toString());
		params1.put("saleYear", editText6.getText().toString());
		params1.put("averageOil", editText3.getText().toString());
		params1.put("actionType", "0");
		// The dialog below is shown after the request starts. This works because the handler runs
		// on the main thread, so the reply cannot be handled until this method returns and the
		// dialog exists.
		HttpThread httpthread = new HttpThread(params1, handler, 62);
		httpthread.start_http();
		// Closes an earlier dialog so that only one is ever held in GPSLoadingBar.
		if(GPSLoadingBar != null && GPSLoadingBar.isShowing())
		{
			GPSLoadingBar.dismiss();
		}
		GPSLoadingBar = ProgressDialog.show(context, "", "提交中");
		GPSLoadingBar.setCancelable(false);
		// Back only closes the dialog; the request still completes and its reply still shows a
		// toast.
		GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {  
            @Override  
           public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {  
           if (keyCode ==KeyEvent.KEYCODE_BACK && event.getAction() ==KeyEvent.ACTION_DOWN) {  
                   if(GPSLoadingBar.isShowing())
    			   {
    				   GPSLoadingBar.dismiss();
    			   }
            }  
           return false;  
            }
		});
	}
	
	private void get63cmddata() {
		Map params1 = new HashMap();
		params1.put("imei", imei);
		HttpThread httpthread = new HttpThread(params1, handler, 63);
		httpthread.start_http();
	}
	
	/**
	 * Created on the main thread, so every reply and all UI updates run there. msg.obj carries the
	 * reply text for requests 62 and 63.
	 */
	private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("handler", "msg.what=" + msg.what + " msg.obj" + msg.obj);
            switch (msg.what) {
                case 0: {
                	Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT).show();
                	// A timeout for request 63 also lands here; there is then no dialog to close,
                	// and the fields keep their current values.
                	if (GPSLoadingBar != null && GPSLoadingBar.isShowing()) {
                		GPSLoadingBar.dismiss();
                	}
                } break;
                case 62: {
					// Only retCode 1 counts as success. Any other code shows retMsg, or a generic
					// failure if retMsg is empty. For example, {"ret":{"retCode":0,"retMsg":""}}
					// gives the generic failure. A missing "ret", "retCode" or "retMsg" throws
					// JSONException and shows the failure toast.
					int mretcode = 0;
					String mretMsg = "";
					try {
						JSONObject jobj = new JSONObject(msg.obj.toString());
						JSONObject mret = jobj.getJSONObject("ret");
						mretcode = mret.getInt("retCode");
						mretMsg = mret.getString("retMsg");
						
						if (mretcode == 1) {
							Toast.makeText(context, "修改设置成功!",Toast.LENGTH_SHORT).show();
						} 
						else 
						{
							if (mretMsg.length() > 0) {
								Toast.makeText(context, mretMsg,Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "修改设置失败!",Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e1) {

						e1.printStackTrace();
						Toast.makeText(context, "修改设置失败",
								Toast.LENGTH_SHORT).show();
					}
					// The dialog is closed whether or not the reply parsed.
					if (GPSLoadingBar != null && GPSLoadingBar.isShowing()) {
						GPSLoadingBar.dismiss();
					}

				}
                break;
                case 63: {
                	
                	app.mYCKCSetModel.setDadaWith(msg.obj.toString(), context);
                	// Here retCode 0 is treated as failure, unlike reply 62, which checks for 1.
                	if(app.mYCKCSetModel.retCode == 0)
                	{
                		if(app.mYCKCSetModel.retMsg.length() > 0)
                		{
                			Toast.makeText(context, app.mYCKCSetModel.retMsg,Toast.LENGTH_SHORT).show();
                		}
                		else
                		{
                			Toast.makeText(context, "车辆设置数据获取失败!",Toast.LENGTH_SHORT).show();
                		}
                	}
                	
                	// Runs even on failure, so the fields show whatever the model holds after
                	// setDadaWith.
                	updatedata();

                } break;
            }
        }
    };
	

	
	/**
	 * Used by both the back and the save buttons, and tells them apart by view id.
	 */
	public class ButtomOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:" + String.valueOf(v.getId()));
			switch (v.getId()) {
				case R.id.button_back_page_alarm: {
					// Result code 1 is returned to the caller on every back press.
					setResult(1);
					finish();
				}
				break;
				case R.id.button_mode_page_alarm: {
					send62CMD();
				} break;
			}
		}
	}
}
