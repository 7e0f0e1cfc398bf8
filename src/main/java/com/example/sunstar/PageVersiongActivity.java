/*
 * Shows a fixed version label, V2.6, set in code rather than read from the intent; the back image
 * button returns result code 1 and closes the page.
 */
package com.example.sunstar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class PageVersiongActivity extends Activity {
	
	Context context = this;
	
	
	TextView tv_version;
	
	ImageButton button_back_page_alarm;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.page_version);
		
		
		button_back_page_alarm = (ImageButton)findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		
		
		tv_version = (TextView)findViewById(R.id.textView2);
		
		Intent intent = getIntent();
		intent.getExtras();
		
		// The displayed version comes only from this literal, not from package metadata.
		tv_version.setText("V2.6");
		
	}
	
	
	
	
	
	
	//==================监听器==============================
	public class ButtomOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:"+String.valueOf(v.getId()));
			switch (v.getId()) {
				case R.id.button_back_page_alarm:
					// Any other clicked id falls through the switch and is only logged.
					PageVersiongActivity.this.setResult(1);
					finish();		
				break;

			}
		}

	}


	
}
