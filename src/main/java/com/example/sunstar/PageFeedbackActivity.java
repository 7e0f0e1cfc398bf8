/*
 * Collects feedback text and sends it, with the login number, through HttpThread while a progress
 * dialog is shown. The submit click builds the parameter map and starts the request with this
 * activity's handler and code 20. The handler turns message 0 into a timeout toast and message 20
 * into a success or failure toast based on the reply's "ret" field, then closes the progress
 * dialog.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.sunstar.tool.copy.HttpThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PageFeedbackActivity extends Activity {
	Context context=this;	
	ImageButton button_back_page_alarm;
	EditText editText1;
	Button button_mode_page_alarm;
	ProgressDialog GPSLoadingBar;
	String imei;
	private Handler handler = new Handler() {
        @Override  
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);  
        	Log.e("handler", "msg.what="+msg.what+" msg.obj"+msg.obj);
        	// Message 0 reports a timeout; 20 carries the reply and matches the code passed to
        	// HttpThread on submit.
        	switch (msg.what) {
        		case 0:
        			Toast.makeText(context, "通讯超时,请检测网络",
        					Toast.LENGTH_SHORT).show();
        			break;
        		case 20: 
        			try {
        				JSONObject myJsonObject = new JSONObject(msg.obj.toString());
        				// A "ret" of "0" means failure and any other value counts as success. A
        				// reply that isn't JSON or lacks "ret" falls into the catch and shows an
        				// error toast.
        				if(myJsonObject.getString("ret").equals("0"))
        				{
        					Toast.makeText(context, "意见提交失败",
        							Toast.LENGTH_SHORT).show();
        				}
                		else
                		{
                			Toast.makeText(context, "意见提交成功",
                					Toast.LENGTH_SHORT).show();
                		}
        			} catch (JSONException e1) {
        				e1.printStackTrace();
        				Toast.makeText(context, "意见提交出错",
            					Toast.LENGTH_SHORT).show();
        			}
        			break;
        		default:
        			break;
       	} 
        	// Runs after every message, unknown codes included, so the dialog closes whatever the
        	// outcome.
        	if(GPSLoadingBar != null)
        		if(GPSLoadingBar.isShowing())
        			GPSLoadingBar.dismiss();
        }  
	}; 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.page_feedback);
        button_back_page_alarm = (ImageButton)findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		button_mode_page_alarm = (Button)findViewById(R.id.button_mode_page_alarm);
		button_mode_page_alarm.setOnClickListener(new ButtomOnClickListener());
		editText1=(EditText)findViewById(R.id.editText1);
		Intent intents = getIntent();  
        // The launching intent must carry extras with an "imei" string, which is later sent as the
        // login number.
        imei=intents.getExtras().getString("imei");  
    }    
	public class ButtomOnClickListener implements android.view.View.OnClickListener 
	{
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:"+String.valueOf(v.getId()));
            switch (v.getId())
            {
			case R.id.button_back_page_alarm:
				setResult(1);
				finish();
				break;
			// With empty text, nothing is sent and no dialog appears.
			case R.id.button_mode_page_alarm:
				//提交意见
				if(editText1.getText().length()>0)
				{					
					Map<String, String> params = new HashMap<String, String>();				
					//登陆号
					params.put("loginNo", imei);
					//意见内容
					params.put("str", editText1.getText().toString());
					HttpThread httpthread;
					//http发送
					httpthread=new HttpThread(params, handler, 20);
					httpthread.start_http();	
					GPSLoadingBar = ProgressDialog.show(context, "", "意见提交中");
					// A touch outside can't close the dialog; the key listener below closes it
					// when Back is pressed.
					GPSLoadingBar.setCancelable(false);
					GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {			
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
								if(GPSLoadingBar.isShowing())
									GPSLoadingBar.dismiss();
							}
							// Returning false leaves the key event unconsumed.
							return false;
						}
					});
				}
				break;
			default:
				break;
            }
		}
    }
}
