/*
 * Displays a contact record handed in through intent extras: linkman and name fill two labels,
 * while tel and address become the captions of two buttons with fixed prefixes. Only the back
 * image button has an action; it returns result code 1 and closes the activity.
 */
package com.example.sunstar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class PageUserDataActivity extends Activity {
	
	Context context = this;
	
	Button button1,button2;
	TextView tv_linkman;
	TextView tv_name;
	
	ImageButton button_back_page_alarm;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.page_user_date);
		
		
		button_back_page_alarm = (ImageButton)findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		
		
		button1 = (Button)findViewById(R.id.button1);
		button2 = (Button)findViewById(R.id.button2);
		button1.setOnClickListener(new ButtomOnClickListener());
		button2.setOnClickListener(new ButtomOnClickListener());
		
		
		tv_linkman = (TextView)findViewById(R.id.textView4);
		tv_name = (TextView)findViewById(R.id.textView2);
		
		Intent intent = getIntent();
		// getExtras returns null when the launching intent carries no extras, so callers must
		// supply the four keys; a missing key leaves a label blank via setText(null), while a
		// button caption shows the prefix followed by the text null.
		Bundle extras =  intent.getExtras();
		
		tv_linkman.setText(extras.getString("linkman"));
		tv_name.setText(extras.getString("name"));
		button1.setText("电话:"+extras.getString("tel"));
		button2.setText("地址:"+extras.getString("address"));
		
	}
	
	
	
	
	
	
	//==================监听器==============================
	public class ButtomOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:"+String.valueOf(v.getId()));
			switch (v.getId()) {
				case R.id.button_back_page_alarm:
					// Result code 1 reaches the caller's onActivityResult before the page closes;
					// the two caption buttons have no case here and only reach the log line.
					PageUserDataActivity.this.setResult(1);
					finish();		
				break;

			}
		}

	}


	
}
