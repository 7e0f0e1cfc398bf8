/*
 * Lets the user pick the daily window in which alarms apply, or mark it as all day, and keeps the
 * choice only in the "sunstar" SharedPreferences file. On start the stored values fill the two
 * time labels and checkBox1. Tapping either row opens a 24-hour time picker that writes a
 * zero-padded "HH:mm" into its label. Nothing is stored until the save button copies the labels
 * and checkbox into preferences.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

public class PageAlarmTimeActivity extends Activity{	
	Context context=this;
	ImageButton button_back_page_alarm;
	Button button_mode_page_alarm;
	ImageButton button_update_page_alarm;
	CheckBox checkBox1;
	RelativeLayout lay1,lay2;
	/**
	 * textView1 holds the start time and textView2 the end time, both as "HH:mm" text.
	 */
	TextView textView1,textView2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_alarm_time);
		button_back_page_alarm=(ImageButton)findViewById(R.id.button_back_page_alarm);
		button_mode_page_alarm=(Button)findViewById(R.id.button_mode_page_alarm);
		button_update_page_alarm=(ImageButton)findViewById(R.id.button_update_page_alarm);
		button_mode_page_alarm.setOnClickListener(new ButtomOnClickListener());	
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());	
		button_update_page_alarm.setOnClickListener(new ButtomOnClickListener());	
		
		textView1=(TextView)findViewById(R.id.textView01);
		textView2=(TextView)findViewById(R.id.textView2);
		
		lay1=(RelativeLayout)findViewById(R.id.lay1);
		lay2=(RelativeLayout)findViewById(R.id.lay2);
		lay1.setOnClickListener(new ButtomOnClickListener());	    
		lay2.setOnClickListener(new ButtomOnClickListener());
		// Hidden at first. The rows show only while checkBox1 is unchecked, that is, when the
		// window is not all day.
		lay1.setVisibility(View.GONE);
		lay2.setVisibility(View.GONE);

		checkBox1=(CheckBox)findViewById(R.id.checkBox1);
		checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked)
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
		
		// The listener above is already attached, so a change in the loaded state shows or hides
		// the rows.
		get_the_current_setting_data();
	}

	/**
	 * Reloads from preferences, defaulting to "00:00" to "24:00" and all day when nothing was
	 * saved.
	 */
	private void get_the_current_setting_data(){
		SharedPreferences sharedata = this.getSharedPreferences("sunstar",Context.MODE_PRIVATE);
		String endtime=sharedata.getString("endtime", "24:00");
		Boolean checkBox1_bo=sharedata.getBoolean("alltime", true);
		String starttime=sharedata.getString("starttime", "00:00");
		textView1.setText(starttime);
		textView2.setText(endtime);
		checkBox1.setChecked(checkBox1_bo);
	}
	
	public class ButtomOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:"+String.valueOf(v.getId()));
			switch(v.getId()){
				case R.id.button_mode_page_alarm:
					SharedPreferences sharedata = PageAlarmTimeActivity.this.getSharedPreferences("sunstar",android.content.Context.MODE_PRIVATE);	
					SharedPreferences.Editor sharedata_editor=sharedata.edit();
					// Stores the labels exactly as shown. commit writes synchronously, and the
					// screen then finishes without setting a result.
					sharedata_editor.putString("starttime",textView1.getText().toString());
					sharedata_editor.putString("endtime",textView2.getText().toString());
					sharedata_editor.putBoolean("alltime",checkBox1.isChecked());
					sharedata_editor.commit();
					Toast.makeText(context, "保存数据成功", Toast.LENGTH_SHORT).show();
					finish();
					break;
				case R.id.button_back_page_alarm:
					setResult(1);
					finish();
					break;
				case R.id.button_update_page_alarm:
					// Reloading overwrites any picks that were not saved.
					get_the_current_setting_data();
					break;
				case R.id.lay1:
				    // The picker always opens at 00:00 in 24-hour mode rather than at the label's
				    // current time.
				    int mHour = 0;  
				    int mMinute = 0; 
					new TimePickerDialog(PageAlarmTimeActivity.this, new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,int minute) 
						{
							String hour_str=null;
							String minute_str=null;
							// Pads single digits, so 9 and 5 become "09:05" while 13 and 30 stay
							// "13:30".
							if(hourOfDay<10){
								hour_str="0"+String.valueOf(hourOfDay);
							}
							else{
								hour_str=String.valueOf(hourOfDay);
							}
							if(minute<10){
								minute_str="0"+String.valueOf(minute);
							}
							else{
								minute_str=String.valueOf(minute);
							}
							textView1.setText(hour_str+":"+minute_str);
						}
					}, mHour, mMinute, true).show();
					break;
				case R.id.lay2:
				    int mHour1 = 0;  
				    int mMinute1 = 0; 
					new TimePickerDialog(PageAlarmTimeActivity.this, new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,int minute) 
						{
							String hour_str=null;
							String minute_str=null;
							if(hourOfDay<10){
								hour_str="0"+String.valueOf(hourOfDay);
							}
							else{
								hour_str=String.valueOf(hourOfDay);
							}
							if(minute<10){
								minute_str="0"+String.valueOf(minute);
							}
							else{
								minute_str=String.valueOf(minute);
							}
							// Same formatting as the start time, written to the end label.
							textView2.setText(hour_str+":"+minute_str);
						}
					}, mHour1, mMinute1, true).show();
					break;
			}
		}
	}
}
