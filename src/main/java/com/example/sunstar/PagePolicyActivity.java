/*
 * Insurance page for one device: reads imei, password and devicetype from the intent. Its two
 * buttons open PageApplyPolicyActivity or PageMyPolicyActivity with the imei, both under request
 * code 35. When either one returns result code 36, the "result" string it sends back is shown in a
 * dialog.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

/**
 * 保险页面
 */
public class PagePolicyActivity extends Activity {

	String imei;
	String password;
	String devicetype;
	
	ImageButton button_back_page_alarm;
	Button button2;
	Button button3;
	
	ProgressDialog GPSLoadingBar;
	
	
	Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_policy);
		
		button_back_page_alarm = (ImageButton)findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		button2 = (Button)findViewById(R.id.button2);
		button2.setOnClickListener(new ButtomOnClickListener());
		
		button3 = (Button)findViewById(R.id.button3);
		button3.setOnClickListener(new ButtomOnClickListener());
		

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		imei = bundle.getString("imei");
		password = bundle.getString("password");
		devicetype = bundle.getString("devicetype");
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both child pages share request code 35, so the code cannot tell which one returned. Only
		// result code 36 shows a dialog, and that code requires data to be non-null; other codes
		// are ignored.
		if (requestCode == 35) {
			if (resultCode == 36) {
				String result_value = data.getStringExtra("result");
				show_dialog(result_value);
			}
		}
	}
	private void show_dialog(String message) {
		 Dialog alertDialog = new AlertDialog.Builder(this).
		            setMessage(message).
		            create();  
		 alertDialog.show();
		 // The dialog has no buttons, so it closes by a touch outside it or by the back key.
		 alertDialog.setCanceledOnTouchOutside(true); //点击dialog意外的地方 dialog消失
	};
	
	
	//继承OnClickListener接口
	public class ButtomOnClickListener implements View.OnClickListener{
		 
	   @Override
	   public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:" + String.valueOf(v.getId()));
			Intent intent;
			Bundle bundle;
			switch (v.getId()) {
			case R.id.button_back_page_alarm:
				// Result code 1 tells the caller the page was left through the back button.
				PagePolicyActivity.this.setResult(1);
				finish();
				break;
			case R.id.button2:
				 intent = new Intent();
				 bundle = new Bundle();
				 // Only the imei is passed on to the apply page.
				 bundle.putString("imei", imei);
				 intent.putExtras(bundle);
				 intent.setClass(PagePolicyActivity.this, PageApplyPolicyActivity.class);
				 startActivityForResult(intent, 35);
				break;
			case R.id.button3:
				intent = new Intent();
				 bundle = new Bundle();
				 // The policy list page also receives only the imei and reports back under the
				 // same request code 35.
				 bundle.putString("imei", imei);
				 intent.putExtras(bundle);
				 intent.setClass(PagePolicyActivity.this, PageMyPolicyActivity.class);
				 startActivityForResult(intent, 35);
				 break;
			default:
				break;
			}
	   }
	}
}
