/*
 * First step of the OBD setup flow: it reads the device "imei" from the launching intent and
 * offers two buttons. Back returns result code 1 to the caller. Next passes the same imei on to
 * PageCarOBDActivity and closes this page, so it does not stay on the back stack.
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

public class PageCarOBDFirstActivity extends Activity {
	Button button_next;
	ImageButton button_back_page_alarm;
	Context context=this;
	String imei;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_car_odb_1);
        
        button_back_page_alarm=(ImageButton)findViewById(R.id.button_back_page_alarm);
        button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
 
        button_next = (Button)findViewById(R.id.button_next);
        button_next.setOnClickListener(new ButtomOnClickListener());
        
		// The extras must be present and hold "imei", which the next button forwards unchanged.
		Intent intents = getIntent();
		Bundle bundle=intents.getExtras();
		imei=bundle.getString("imei");
    }
    

        
    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    public class ButtomOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:"+String.valueOf(v.getId()));
			switch(v.getId()){
			case R.id.button_back_page_alarm:
				setResult(1);
				finish();
				break;
			case R.id.button_next:
				Intent intent02=new Intent();
				Bundle bundle02=new Bundle();
				bundle02.putString("imei", imei);
				intent02.putExtras(bundle02);
				intent02.setClass(PageCarOBDFirstActivity.this, PageCarOBDActivity.class);
				startActivity(intent02);
				finish();
			default:
				break;
			}
		}
	}
    
   }
