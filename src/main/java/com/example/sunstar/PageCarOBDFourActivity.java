/*
 * Runs a vehicle self-check screen. On start it fetches a list of check commands for the brand and
 * car given in the extras, sends the first one with the imei and VIN, and shows the reply's ten
 * door and window states as checkboxes. Network replies, timer ticks and timeouts all reach one
 * Handler, keyed by message code, which updates shared fields such as cmdBlist, cmdB_id,
 * loading_time and is_checking. A timer moves a fake progress bar while a check runs, and the
 * finish step forces it to 100. That unlocks moving on to PageCarOBDFiveActivity with the chosen
 * command, the cmdA string and the car details, while retrying sends the next command in the list,
 * wrapping around.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.example.sunstar.tool.copy.HttpThread;
import com.example.sunstar.tool.copy.MyProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageCarOBDFourActivity extends Activity {
	
	Context context = this;
	
	ImageButton button_back_page_alarm;
	Button button_next,button_again,button_sure;
	
	TextView tv_vim,tv_check,tv_error_result;
	String imei,brand,car,year,model;
	
	RelativeLayout lay_finish,lay_result,lay_status;
	/**
	 * Index into cmdBlist of the command last sent; the retry button advances it and the next-step
	 * button forwards the command at this index.
	 */
	int cmdB_id;
	
	ProgressDialog GPSLoadingBar;
	
	MyProgress pgsBar;
	
	GifView gf1;
	
	/**
	 * Filled once from the case 37 reply and stays empty if that reply fails, so the retry and
	 * next-step paths that index it need at least one entry.
	 */
	private List<String> cmdBlist;
	/**
	 * Raw cmdA value from the same reply, passed on unchanged to the next screen.
	 */
	String cmdA_list;
	
	CheckBox checkBox1,checkBox2,checkBox3,checkBox4,checkBox5,checkBox6,checkBox7,checkBox8,checkBox9,checkBox10;
	
	private MyProgress myProgress = null;
    private Timer timer = null;
    private TimerTask mSendTimerTask = null;
    /**
     * Fake progress percent: 0 at start, steps of 20 held at 99 by the timer, and 100 only after
     * vim_check_finish; the next-step button checks for exactly 100.
     */
    private int loading_time;
	
	/**
	 * True only while a check request is outstanding, from start_vin_check until vim_check_finish.
	 */
	Boolean is_checking;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_car_odb_4);
		
		 button_back_page_alarm = (ImageButton) findViewById(R.id.button_back_page_alarm);
		 button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		 
		 tv_vim = (TextView) findViewById(R.id.textView2);
		 tv_check = (TextView) findViewById(R.id.textView3);
		 tv_error_result = (TextView) findViewById(R.id.textView4) ;
		 
		 lay_finish = (RelativeLayout) findViewById(R.id.lay_finish);
		 pgsBar = (MyProgress) findViewById(R.id.pgsBar);
		 lay_result = (RelativeLayout) findViewById(R.id.lay_result);
		 lay_status = (RelativeLayout) findViewById(R.id.lay_status);
		 button_sure = (Button) findViewById(R.id.button_sure);
		 button_sure.setOnClickListener(new ButtomOnClickListener());
		 
		 button_next = (Button) findViewById(R.id.button_next);
		 button_next.setOnClickListener(new ButtomOnClickListener());
		 button_again = (Button) findViewById(R.id.button_again);
		 button_again.setOnClickListener(new ButtomOnClickListener());
		 
		 checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		 checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
		 checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
		 checkBox4 = (CheckBox) findViewById(R.id.checkBox4);
		 checkBox5 = (CheckBox) findViewById(R.id.checkBox5);
		 checkBox6 = (CheckBox) findViewById(R.id.checkBox6);
		 checkBox7 = (CheckBox) findViewById(R.id.checkBox7);
		 checkBox8 = (CheckBox) findViewById(R.id.checkBox8);
		 checkBox9 = (CheckBox) findViewById(R.id.checkBox9);
		 checkBox10 = (CheckBox) findViewById(R.id.checkBox10);
		 
		 // The starting intent must carry extras; the VIN is kept only in tv_vim, which later
		 // requests and the next screen read back.
		 Intent intents = getIntent();				
		 Bundle bundle =intents.getExtras();	
		 imei = bundle.getString("imei");
		 tv_vim.setText(bundle.getString("vin"));
		 brand = bundle.getString("brand");
		 car  = bundle.getString("car");
		 year  = bundle.getString("year");
		 model  = bundle.getString("model");
		
		 gf1 =  (GifView) findViewById(R.id.gif2);     
         gf1.setGifImage(R.drawable.check_loading);
         gf1.setGifImageType(GifView.GifImageType.COVER); 
         
         myProgress = (MyProgress) findViewById(R.id.pgsBar);
         loading_time = 0;
         // Starts in the checking layout, though the progress timer only starts once the command
         // list arrives.
         button_sure.setVisibility(View.GONE);
         lay_status.setVisibility(View.VISIBLE);
         pgsBar.setVisibility(View.VISIBLE);
         cmdBlist = new ArrayList<String>();
         // The first check is not sent here but from case 37 when the command list replies.
         get_cmd_list();
         
         is_checking = false;
		
	}
	
	/**
	 * Created on the main thread, so replies and timer ticks posted here can update views
	 * directly.
	 */
	private Handler handler = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
		      super.handleMessage(msg);
		      switch (msg.what) {
		        case 32:{	
		        	 try {
		        		 Log.e("handler32"," msg.obj"+msg.obj.toString());
		        		 // Case 32 is the check reply; a result other than 1 counts as a failed
		        		 // check.
		        		 JSONObject result = new JSONObject(msg.obj.toString());
		        		 if(result.getJSONObject("ret").getInt("result") == 1){
		        			 vim_check_finish();
		        			 int num_error = 0;
		        			 // These ten fields must stay in the same order as check_all below,
		        			 // since index i of one drives index i of the other.
		        			 int[] return_id = {
		        					 result.getJSONObject("ret").getInt("leftFrontDoor"),
		        					 result.getJSONObject("ret").getInt("leftBackDoor"),
		        					 result.getJSONObject("ret").getInt("rightFrontDoor"),
		        					 result.getJSONObject("ret").getInt("rightBackDoor"),
		        					 result.getJSONObject("ret").getInt("backDoor"),
		        					 result.getJSONObject("ret").getInt("leftFrontWindow"),
		        					 result.getJSONObject("ret").getInt("leftBackWindow"),
		        					 result.getJSONObject("ret").getInt("rightFrontWindow"),
		        					 result.getJSONObject("ret").getInt("rightBackWindow"),
		        					 result.getJSONObject("ret").getInt("skyWindow")
		        			 };
		        			 CheckBox[] check_all = {checkBox1,checkBox2,checkBox3,checkBox4,checkBox5,checkBox6,checkBox7,checkBox8,checkBox9,checkBox10};
		        			 // Example: if only backDoor and skyWindow return 2, checkBox5 and
		        			 // checkBox10 are cleared, the other eight are checked, and the count
		        			 // reads 2.
		        			 for(int i = 0; i < return_id.length; i++) 
		        			 { 
		        				 Log.e("handler","return_id[i]="+String.valueOf(return_id[i]));
		        				 // a value of 2 marks a problem with this door or window
		        				 if(return_id[i] == 2)
		        				 {
		        					 check_all[i].setChecked(false);
		        					 num_error += 1;
		        				 }
		        				 else{
		        					 check_all[i].setChecked(true);
		        				 }
		        			 }
		        			 tv_error_result.setText("发现"+String.valueOf(num_error)+"项问题");
		        			 
		        		 }
		        		 else{
		        			 vim_check_finish();
		        			 tv_check.setText("自检失败");
		        			 Toast.makeText(context, "自检失败!", Toast.LENGTH_SHORT).show();
		        		 }
		        	 }catch(JSONException e) {
		        		 e.printStackTrace();
		        		 vim_check_finish();
		        		 Toast.makeText(context, "数据有问题!", Toast.LENGTH_SHORT).show();
		        	 }
		        	 
		        }break;
		        case 37:{
		        	 try {  
		        		 // Case 37 carries the command list: ret.cmdB is an array of objects each
		        		 // with a cmd string, and ret.cmdA is a single string.
		        		 JSONObject result = new JSONObject(msg.obj.toString());
		        		 JSONArray marks = result.getJSONObject("ret").getJSONArray("cmdB");
		        		 // An empty array leaves cmdBlist empty and no check is started.
		        		 if(marks.length() != 0){
		        			 for(int i=0;i<marks.length();i++){			 
				        		JSONObject mark = (JSONObject)marks.get(i);
				        		String cmd_item = mark.getString("cmd");
				        		cmdBlist.add(cmd_item);
				        	}
		        			 cmdA_list = result.getJSONObject("ret").getString("cmdA");
		        			 Log.e("case 37",cmdA_list);
				        	 // Begins with the first command and starts the progress timer along
				        	 // with the request.
				        	 cmdB_id = 0;
				        	 start_vin_check(cmdBlist.get(cmdB_id));
				        	 bar_loading_begin_to_show();
		        		 }
		        		 else{
		        			 Toast.makeText(context, "数据有问题,指令列表获取为空!", Toast.LENGTH_SHORT).show();
		        		 }
		        		
		        	}catch(JSONException e) {
		        		e.printStackTrace();
		        		Toast.makeText(context, "数据有问题!", Toast.LENGTH_SHORT).show();
		        	}
		        	 
		        	// The fetch dialog is closed whether parsing succeeded or not.
		        	if (GPSLoadingBar != null && GPSLoadingBar.isShowing()) {
		        		GPSLoadingBar.dismiss();
		        	}
		        }break;
		        case 100: {
		            // timer tick: advance the progress bar, holding at 99 until the check finishes
		            int will_be = loading_time + 20;
		            // Trace from 0: ticks give 20, 40, 60, 80; the fifth would give 100, so the
		            // timer stops and the bar holds at 99, about five seconds after starting.
		            if (will_be > 99) {
		            	cleanSendTimerTask(); 
		            	loading_time = 99;
		            	myProgress.setProgress(loading_time);
		            } 
		            else {
		            	loading_time = will_be;
		            	myProgress.setProgress(loading_time);
		            }
		        }break;
		        case 29:{
		        	 try {  
		        		 JSONObject result = new JSONObject(msg.obj.toString());
		        		 // Here the result is compared as the string "1", unlike case 32, which
		        		 // reads it as an int.
		        		 if(result.getJSONObject("ret").getString("result").equals("1")){
		        			 Toast.makeText(context, "车辆激活成功", Toast.LENGTH_SHORT).show();
		        		 }
		        		 else{
		        			 Toast.makeText(context, "车辆激活失败", Toast.LENGTH_SHORT).show();
		        		 }
		        		
		        	}catch (JSONException e) {
		        		e.printStackTrace();
		        		Toast.makeText(context, "数据有问题!", Toast.LENGTH_SHORT).show();
		        	}
			         	if (GPSLoadingBar != null && GPSLoadingBar.isShowing()) {
			        		GPSLoadingBar.dismiss();
			        	}
		        }break;
		        case 0:{
		        	Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT).show();
		        	// A timeout while the command list is being fetched leaves the check state
		        	// untouched but closes its loading dialog.
		        	if(is_checking){
		        		vim_check_finish();
		        		tv_check.setText("自检失败");
		        	}
		        	if (GPSLoadingBar != null && GPSLoadingBar.isShowing()) {
		        		GPSLoadingBar.dismiss();
		        	}
		        }break;
		      }
		  }
	};
	
	public class ButtomOnClickListener implements View.OnClickListener {	
	        
			  public void onClick(View v) {		
				  Log.e("ButtomOnClickListener","id:"+String.valueOf(v.getId()));
				  
					switch (v.getId()){
					case R.id.button_back_page_alarm:{
						// Result code 1 tells the calling activity the user backed out.
						setResult( 1);
						finish();
					}break;	
					case R.id.button_again:{
						// Retry resets the display, restarts the progress timer and sends the next
						// command.
						vim_check_init();
						bar_loading_begin_to_show();
						
						// Wraps to the first command after the last; with three commands the index
						// runs 0, 1, 2, 0.
						if(cmdB_id < cmdBlist.size()-1){
							cmdB_id += 1;
						}
						else{
							cmdB_id = 0;
						}
						
						start_vin_check(cmdBlist.get(cmdB_id));
					}break;	
					case R.id.button_sure:{
						// Switches back to the status view and restarts the progress timer without
						// sending a new request.
						button_sure.setVisibility(View.GONE);
			        	lay_status.setVisibility(View.VISIBLE);
			        	pgsBar.setVisibility(View.VISIBLE);
			        	
						bar_loading_begin_to_show();
						
					}break;	
					case R.id.button_next:{
						// Only a finished check sets loading_time to 100; any other time the press
						// is refused with a toast.
						if(loading_time == 100){
							// When the label is not yet the next-step text, the first press only
							// relabels the button and a second press opens the next screen.
							if(button_next.getText().toString().equals("下一步")){
								Intent intent02 = new Intent();	
								Bundle bundle02 = new Bundle();
								bundle02.putString("imei", imei);
								// Forwards the command that produced the shown result, then this
								// screen closes.
								bundle02.putString("cmdB", cmdBlist.get(cmdB_id));
								bundle02.putString("cmdA_list", cmdA_list);
								bundle02.putString("brand", brand);
								bundle02.putString("car", car);
								bundle02.putString("year", year);
								bundle02.putString("model", model);
								bundle02.putString("vin", tv_vim.getText().toString());
								intent02.putExtras(bundle02);
								intent02.setClass(PageCarOBDFourActivity.this, PageCarOBDFiveActivity.class);	
								startActivity(intent02);					
								finish();
								
							}
							else{
								button_next.setText("下一步");
								
							}
						}
						else{
							Toast.makeText(context, "自检还未完成，此指令无效", Toast.LENGTH_SHORT).show();
						}
						
					}break;		
					}
			  }			  
	}
	
	
	 /**
	  * Cancels and drops both objects, because a cancelled java.util.Timer cannot schedule again,
	  * so bar_loading_begin_to_show must build new ones. Does nothing when neither exists.
	  */
	 private void cleanSendTimerTask() {
		 Log.e("cleanSendTimerTask","close time task");
	        if (mSendTimerTask != null) {
	            mSendTimerTask.cancel();
	            mSendTimerTask = null;
	        }
	        if (timer != null) {
	            timer.cancel();
	            timer.purge();
	            timer = null;
	        }
	 }
	 
	 /**
	  * Restarts the fake progress by stopping any running timer, then posting code 100 every
	  * second after a one-second delay. loading_time is left as is; the retry path resets it first
	  * through vim_check_init.
	  */
	 private void bar_loading_begin_to_show(){
		 if (timer != null) {
			 cleanSendTimerTask();
		 }
       if (timer == null) {
           timer = new Timer();
       }
        
       if (mSendTimerTask == null) {
           mSendTimerTask = new TimerTask() {

               @Override
               public synchronized void run() {
                   Message message = new Message();
                   message.what = 100;
                   handler.sendMessage(message);
               }
           };
       }
       
       if (timer != null && mSendTimerTask != null)
           timer.schedule(mSendTimerTask, 1000,
			       1000);
	 }
	 
	 /**
	  * Ends a check whatever its outcome: it stops the timer, sets progress to 100 so the next
	  * step is allowed, and shows the result panels in place of the loading animation.
	  */
	 private void vim_check_finish(){
		cleanSendTimerTask();
		loading_time = 100;
    	myProgress.setProgress(loading_time);
    	tv_check.setText("自检完毕");
    	tv_error_result.setVisibility(View.VISIBLE);
        lay_finish.setVisibility(View.VISIBLE);
        gf1.setVisibility(View.GONE);
        lay_result.setVisibility(View.VISIBLE) ;
        is_checking = false;
		 
	 }
	 
	 /**
	  * Puts the screen back into its checking state without touching the timer or is_checking,
	  * which bar_loading_begin_to_show and start_vin_check handle.
	  */
	 private void vim_check_init(){
		 loading_time = 0;
		 myProgress.setProgress(loading_time);
		 tv_check.setText("正在自检");
		 lay_result.setVisibility(View.GONE) ;
		 tv_error_result.setVisibility(View.GONE);
         lay_finish.setVisibility(View.GONE);
         gf1.setVisibility(View.VISIBLE);
	 }
	 
     /**
      * The user cannot cancel this dialog, so it stays until case 37 or a timeout dismisses it.
      */
     private void get_cmd_list(){
		 
		 GPSLoadingBar = ProgressDialog.show(context, "","获取指令列表中...");
     	 GPSLoadingBar.setCancelable(false);
     	

     	 // Only brand and car select the command list; code 37 is the handler case that reads the
     	 // reply.
     	 Map<String, String> params2 = new HashMap<String, String>();	
     	 params2.put("brand", brand);
     	 params2.put("car", car);    	
     	 
     	 HttpThread httpthread = new HttpThread(params2,handler,37);
     	 httpthread.start_http();		 
     	
     }
	 
	 /**
	  * Sends one check with the given command, the imei and the VIN on screen. Handler case 32
	  * reads the reply, and is_checking lets a timeout end the check.
	  */
	 private void start_vin_check(String cmdB ){
		 is_checking = true;
    	 Map<String, String> params2 = new HashMap<String, String>();	
    	 params2.put("imei", imei);
    	 params2.put("param", cmdB); 
    	 params2.put("vin", tv_vim.getText().toString());
    	
    	 HttpThread httpthread = new HttpThread(params2,handler,32);
    	 httpthread.start_http();		 
    	 
    }
	
};
