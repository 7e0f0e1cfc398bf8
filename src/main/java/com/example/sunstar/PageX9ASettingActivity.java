/*
 * Sends three device commands for the device whose imei and password arrive as intent extras: a
 * scheduled check with up to three HH:mm times (id 102), a tracking check with an interval in
 * seconds (id 103), and an exit-tracking command (id 104). Each dialog builds a parameter map and
 * calls http_send, which hands it with the shared handler to HttpThread and shows a blocking
 * progress dialog. The handler reads the JSON reply for the matching id, toasts the outcome and
 * closes that progress dialog. The time rows share the kaishiriqi fields and the hour1/minute1
 * fields between the checkbox listener, the time picker and the send button.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.sunstar.tool.copy.HttpThread;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PageX9ASettingActivity extends Activity {
	
	Context context = this;
	
	
	Button button2,button3,button4;
	
	
	/**
	 * Time labels of the three rows in the scheduled-check dialog; reassigned on each
	 * show_button1_dailog call, so ocl, the time picker and the send button work on the dialog
	 * built last.
	 */
	TextView kaishiriqi1,kaishiriqi2,kaishiriqi3;
	
	
	ImageButton button_back_page_alarm;
	
	
	/**
	 * Filled from intent extras in onCreate; imei goes into every request, while password is only
	 * compared locally before the tracking command.
	 */
	String imei,password,devicetype;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.page_setting_of_button2);
		
		
		button_back_page_alarm = (ImageButton)findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		button2 = (Button)findViewById(R.id.button2);
		button2.setOnClickListener(new ButtomOnClickListener());
		
		button3 = (Button)findViewById(R.id.button3);
		button3.setOnClickListener(new ButtomOnClickListener());
		
		button4 = (Button)findViewById(R.id.button4);
		button4.setOnClickListener(new ButtomOnClickListener());
		
		Intent intent = getIntent();
		Bundle extras =  intent.getExtras();
		// getExtras returns null when the starting intent has no extras, so the launcher must
		// provide them.
		imei = extras.getString("imei");
		password = extras.getString("password");
		devicetype = extras.getString("devicetype");
		
		
		
		
		
	}
	
	
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * show toasts. what 0 is the timeout case; 102 to 104 expect the reply text in msg.obj. For
	 * example {"ret":{"result":"1","msg":""}} under 102 shows the default success text, a
	 * non-empty msg is shown as is, and any other result shows the failure text.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Log.e("handler", "msg.what="+msg.what+" msg.obj"+msg.obj);
			
			JSONObject jo; //JSON格式时
			switch (msg.what) {
			case 0://通讯超时
				Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT).show();
				break;
			case 102:
				try {
					// 获取返回的数据
					jo = new JSONObject(msg.obj.toString());
					// 判断返回的数据是正确
					if (jo.getJSONObject("ret").getString("result").equals("1") ) {
						
						 String msgs = jo.getJSONObject("ret").getString("msg");
			             if(msgs.length() == 0)
			                Toast.makeText(context,"定时查车指令执行成功!", Toast.LENGTH_SHORT).show();
			             else
			                Toast.makeText(context,msgs, Toast.LENGTH_SHORT).show();
						 
								
					}else{
						Toast.makeText(context,"定时查车指令执行失败!", Toast.LENGTH_SHORT).show();
					}

					
					
				} catch (JSONException e) {
					// A reply without the ret object or its result or msg key also throws
					// JSONException and ends here as a format error.
					e.printStackTrace();
					Toast.makeText(context,"返回数据格式有问题!", Toast.LENGTH_SHORT).show();
				}
				break;
			case 103:
				try {
					// 获取返回的数据
					jo = new JSONObject(msg.obj.toString());
					// 判断返回的数据是正确
					if (jo.getJSONObject("ret").getString("result").equals("1") ) {
						
						 String msgs = jo.getJSONObject("ret").getString("msg");
			             if(msgs.length() == 0)
			                Toast.makeText(context,"追踪查车指令执行成功!", Toast.LENGTH_SHORT).show();
			             else
			                 Toast.makeText(context,msgs, Toast.LENGTH_SHORT).show();
								
					}else{
						Toast.makeText(context,"追踪查车指令执行失败!", Toast.LENGTH_SHORT).show();
					}

					
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context,"返回数据格式有问题!", Toast.LENGTH_SHORT).show();
				}
				break;
			case 104:
				try {
					// 获取返回的数据
					jo = new JSONObject(msg.obj.toString());
					// 判断返回的数据是正确
					if (jo.getJSONObject("ret").getString("result").equals("1") ) {
						
						// Unlike 102 and 103, the reply's msg field is not read here; only result
						// decides the text.
						Toast.makeText(context,"退出追踪查车指令执行成功!", Toast.LENGTH_SHORT).show();		
								
					}else{
						Toast.makeText(context,"退出追踪查车指令执行失败!", Toast.LENGTH_SHORT).show();
					}

					
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context,"返回数据格式有问题!", Toast.LENGTH_SHORT).show();
				}
				break;
			
			default:
				break;
			}
			// Runs after every case, unknown codes included, so any reply closes the loading
			// dialog opened by http_send.
			if(GPSLoadingBar!=null&&GPSLoadingBar.isShowing()){
				GPSLoadingBar.dismiss();
			}
		}
	};
	
	
	
	
	//设置事件监听
	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

				// Attached only to the three checkboxes of the scheduled-check dialog and maps
				// each to its time label. Unchecking blanks the label, which the send button turns
				// into an empty slot; checking stamps the current time, for example 14:05.
				TextView theview=null;
					
				switch (v.getId()) {
					case R.id.checkBox2:{
						theview = kaishiriqi1;
						break;
					}
					case R.id.checkBox3:{
					    theview = kaishiriqi2;
						break;
					}
					case R.id.checkBox4:{
						theview = kaishiriqi3;
						break;
					}
				}

				if(!((CheckBox)v).isChecked()){
					theview.setText("");
				}else{
					SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
					String nowdate1 = dateFormat.format(new Date());	
					theview.setText(nowdate1);	
				}
				

		}
	};
	
	
	
	
	
	
	/**显示进度条*/
	ProgressDialog GPSLoadingBar;
	/**http的发送方法*/
	public void http_send(Map params2,final int xieyi_id){
		
		// The request is started before the progress dialog exists. params2 holds imei plus time
		// for 102, imei plus second for 103, or imei alone for 104.
		HttpThread httpthread = new HttpThread(params2, handler, xieyi_id);

		httpthread.start_http();
		
	
		// GPSLoadingBar is replaced on each call, so the handler dismisses only the most recent
		// dialog.
		GPSLoadingBar = ProgressDialog.show(context, "", "Loading...");
		
		// Not cancelable, so back does not close it by default; the key listener below dismisses
		// it on back key down instead, while the request keeps running.
		GPSLoadingBar.setCancelable(false);
		
		GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN){  
		        	if(GPSLoadingBar!=null&&GPSLoadingBar.isShowing()){
						GPSLoadingBar.dismiss();
					}
		        }  
		        
				// Returning false leaves the key event unconsumed.
				return false;
			}
		});
	}

	
	
	
/**请求监听器*/
public class ButtomOnClickListener implements View.OnClickListener {

@Override
public void onClick(View v) {
	Log.e("ButtomOnClickListener", "id:"+String.valueOf(v.getId()));
	// Button ids and dialog methods are offset: button2 opens show_button1_dailog, button3 opens
	// show_button2_dailog and button4 opens show_button3_dailog.
	switch (v.getId()) {
		case R.id.button_back_page_alarm:
			PageX9ASettingActivity.this.setResult(1);
			finish();		
			break;
		
		case R.id.button2:
			show_button1_dailog();
			break;
		case R.id.button4:
			show_button3_dailog();
			break;
		case R.id.button3:
			show_button2_dailog();
			break;
				
	}
}

}

//判断确定的点击事件
public void show_button3_dailog()
{
// Confirmation for exit-tracking: the confirm label sits on the negative button and sends only
// imei as command 104; AlertDialog closes itself after either button.
Dialog alertDialog = new AlertDialog.Builder(this). 
setMessage("是否下发退出追踪查车指令？").
setTitle("退出追踪查车"). 					
			
setNegativeButton("确定", new DialogInterface.OnClickListener() {
	@Override
	public void onClick(DialogInterface dialog, int which) {	
		
		 Map  params1 = new HashMap();
		 params1.put("imei", imei);
		 http_send(params1, 104);			


	}
}).
setPositiveButton("取消", new DialogInterface.OnClickListener() {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}	
}).
create();
alertDialog.show();
}





//======================================================================================================



	/**显示设置定时查车信息对话框*/
	 public void show_button1_dailog(){
		 
		 // Builds the scheduled-check dialog anew on each call. Row one's label starts at the
		 // current time, rows two and three start blank, and each row opens the time picker only
		 // while its checkbox is checked.
		 View  mView_dailon = View.inflate(context, R.layout.car_check_start_setting_dialog,null); 	
		 final Dialog dialog = new Dialog(context,R.style.dialog);
		 
		 final TextView tv_imei = (TextView) mView_dailon.findViewById(R.id.tv_imei);	
		 
		 tv_imei.setText(imei);
		 
		 
		 
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		String nowdate1 = dateFormat.format(new Date());	
		
		//开始日期
		kaishiriqi1 = (TextView) mView_dailon.findViewById(R.id.et_password);//第一条开始日期	
		final CheckBox checkBox2 =  (CheckBox) mView_dailon.findViewById(R.id.checkBox2);
		checkBox2.setOnClickListener(ocl);
		final LinearLayout et_lay = (LinearLayout) mView_dailon.findViewById(R.id.et_lay);	
		
		kaishiriqi1.setText(nowdate1);//设置默认日期为当前时间
		et_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.e("onClick", "onClick");
				// The picker writes its result straight into kaishiriqi1.
				if(checkBox2.isChecked()){
					show_timer_select_dailong(kaishiriqi1);
				}

				
				
			}
		});
		
		//第二条开始日期
		kaishiriqi2 = (TextView) mView_dailon.findViewById(R.id.et_password2);//开始日期	
		final CheckBox checkBox3 =  (CheckBox) mView_dailon.findViewById(R.id.checkBox3);
		checkBox3.setOnClickListener(ocl);
		final LinearLayout et_lay2 = (LinearLayout) mView_dailon.findViewById(R.id.et_lay2);	

		kaishiriqi2.setText("");
		et_lay2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.e("onClick", "onClick");
				if(checkBox3.isChecked()){
					show_timer_select_dailong(kaishiriqi2);
				}

				
			}
		});
		
		//第三条开始日期
		kaishiriqi3 = (TextView) mView_dailon.findViewById(R.id.et_password3);//开始日期	
		final CheckBox checkBox4 =  (CheckBox) mView_dailon.findViewById(R.id.checkBox4);
		checkBox4.setOnClickListener(ocl);
		final LinearLayout et_lay3 = (LinearLayout) mView_dailon.findViewById(R.id.et_lay3);	

		kaishiriqi3.setText("");
		et_lay3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.e("onClick", "onClick");
				if(checkBox4.isChecked()){
					show_timer_select_dailong(kaishiriqi3);
				}

				
			}
		});
		
		Button bt1 = (Button) mView_dailon.findViewById(R.id.bt1) ;
		Button bt2 = (Button) mView_dailon.findViewById(R.id.bt2); 
		
		bt1.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();	
			}
		});
		
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Each label is reduced from HH:mm to HHmm; a blank label splits into one empty
				// part and yields an empty slot. For example 08:30, blank and 21:05 give
				// 0830,,2105, always three comma-separated slots.
				String sendtime1 ="";
				String sendtime2 ="";
				String sendtime3 ="";
				
				String[] temp1 = kaishiriqi1.getText().toString().split(":");
				if(temp1.length == 2){
				   sendtime1  = temp1[0]+temp1[1];
				}
			
				String[] temp2 = kaishiriqi2.getText().toString().split(":");
				if(temp2.length == 2){
				   sendtime2  = temp2[0]+temp2[1];
				}
				
				String[] temp3 = kaishiriqi3.getText().toString().split(":");
				if(temp3.length == 2){
				   sendtime3  = temp3[0]+temp3[1];
				}
				
				
				
				String sendtime =sendtime1+","+sendtime2+","+sendtime3;
				
				Log.e("show_button1_dailog:sendtime", sendtime);
				
				 Map  params1 = new HashMap();
				 params1.put("imei", imei);
				 params1.put("time", sendtime);
						 
				 // Sent as command 102 with keys imei and time; the dialog closes at once without
				 // waiting for the reply.
				 http_send(params1, 102);
					
					
				dialog.dismiss();
			}
		});
	     

	     
	     // Touching outside closes the dialog without sending anything.
	     dialog.setCanceledOnTouchOutside(true);
	     dialog.setContentView(mView_dailon);
	     dialog.show();
		
	
	}
	
	
	

	/**显示查车对话框*/
	 public void show_button2_dailog(){
		 
		 // Tracking-check dialog: asks for an interval in seconds and the device password before
		 // sending command 103.
		 View  mView_dailon = View.inflate(context, R.layout.car_update_time_setting_dialog,null); 	
		 
		 final Dialog dialog = new Dialog(context,R.style.dialog);
		 
		 final TextView tv_imei = (TextView) mView_dailon.findViewById(R.id.tv_imei);	
		 tv_imei.setText(imei);
		 
		 
		 final EditText et_time = (EditText) mView_dailon.findViewById(R.id.et_time);
		 final EditText et_password = (EditText) mView_dailon.findViewById(R.id.et_password);
			
		 Button bt1 = (Button) mView_dailon.findViewById(R.id.bt1) ;
		 Button bt2 = (Button) mView_dailon.findViewById(R.id.bt2);
	     bt1.setOnClickListener(new View.OnClickListener() {	
		
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();	
			}
		});
	     bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				int time;
				// Empty or non-numeric input becomes 0 and falls into the range message; the
				// accepted range is 3 to 999 inclusive, so 2 is refused while 3 and 999 pass.
				try {
					time = Integer.parseInt(et_time.getText().toString());
				} catch (NumberFormatException e) {
					// 非数字输入按超出范围处理
					time = 0;
				}
				if(time >= 3 && time <= 999){
					// The typed password must equal the password extra exactly; on a mismatch
					// nothing is sent and the dialog stays open for another try.
					if(!et_password.getText().toString().equals(password)){			

						Toast.makeText(context, "输入的密码不正确", Toast.LENGTH_SHORT).show();
						
					}else{
						
						 Map  params1 = new HashMap();
						 params1.put("imei", imei);
						 // The raw text, not the parsed int, is sent, so input 007 passes the
						 // check as 7 but goes out as 007.
						 params1.put("second", et_time.getText().toString());
								 
						 http_send(params1, 103);	
							
						
						dialog.dismiss();
					}
				}else{		
					Toast.makeText(context, "时间设置只能是大于3秒或者小于999秒",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	     

	     
	     dialog.setCanceledOnTouchOutside(true);
	     dialog.setContentView(mView_dailon);
	     dialog.show();
		
	
	}
	
	
    /**
     * Hold the picker's current selection for show_timer_select_dailong; shared across calls and
     * reset to the current time each time the picker opens.
     */
    int hour1;
    int minute1;
    
	/**时间选择对话框*/
	private void show_timer_select_dailong(final TextView theview){

		View  mView_dailon = View.inflate(context, R.layout.timepickerfordingshichache,null); 
		
		TimePicker timepicker1 = (TimePicker) mView_dailon.findViewById(R.id.timePicker1);	
		
		//监听时间选择
		timepicker1.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){

			@Override
			public void onTimeChanged(TimePicker arg0, int hourOfDay, int minuteOfHour) {
				// 当小时或分钟改变时会调用此方法
				// 参数：hourOfDay 选择的小时。从0开始，24小时的形式。
				// minuteOfHour 选择的分钟。
				hour1 = hourOfDay ;
				minute1 = minuteOfHour;
			}

		});	
		
		//获得日历实例
		  Calendar calendar = Calendar.getInstance();
		  
		  calendar.setTimeInMillis(System.currentTimeMillis());

		   // The 24-hour view matches the HH:mm form the send button splits.
		   timepicker1.setIs24HourView(true);
		   
		   
		   Calendar c=Calendar.getInstance();
		   // Seeding hour1 and minute1 here means that confirming without moving the picker writes
		   // the current time.
		   hour1 = c.get(Calendar.HOUR_OF_DAY);
		   minute1 = c.get(Calendar.MINUTE);
	       timepicker1.setCurrentHour(hour1);
	       timepicker1.setCurrentMinute(minute1);
		   
		//以下为时间选择完成
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setView(mView_dailon);
		dialog.setTitle("选择时间");
		// Cancel sits on the positive slot and confirm on the negative, as in the exit-tracking
		// dialog.
		dialog.setPositiveButton("取消", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

			}
			
		}).setNegativeButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
					
					// Zero-pads hour and minute to two digits so the label keeps the HH:mm form;
					// hour 7 and minute 5 give 07:05, hour 14 and minute 5 give 14:05, hour 9 and
					// minute 30 give 09:30.
					if(hour1<10 && minute1<10){
						theview.setText("0"+hour1+":0"+minute1);
						dialog.cancel();
					}else if(hour1>9 && minute1<10){
						theview.setText(hour1+":"+"0"+minute1);
						dialog.cancel();
					}else if(hour1<10 && minute1>9){		
						theview.setText("0"+hour1+":"+minute1);
						dialog.cancel();
					}else if(hour1>9 && minute1>9){
						theview.setText(hour1+":"+minute1);
						dialog.cancel();
					}else{
						theview.setText(hour1+":"+minute1);
						dialog.cancel();
					}

			}
			
		});
		 
		 dialog.show();
		
	 }
	
	

	
}
