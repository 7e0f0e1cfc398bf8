/*
 * Collects a vehicle brand, series, year and model for the device named by the "imei" and "vin"
 * extras, then sends an activation request. Network calls go through http_send, which starts an
 * HttpThread with a protocol id and shows a blocking progress dialog. The handler receives the
 * reply with msg.what equal to that id, or 0 on timeout, acts on it, and then dismisses the
 * dialog. The brand comes from a picker page whose result also sets the command code that
 * activation needs, while series, year and model are typed into text dialogs. A result from a list
 * page can also set them and reset later fields. A successful activation opens the next setup page
 * and closes this one.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sunstar.tool.copy.HttpThread;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PageCarOBDActivity extends Activity {

    /**
     * 返回按钮
     */
    ImageButton button_back_page_alarm;
    
    /**
     * Tappable rows; each one shares a ButtomOnClickListener that dispatches on the view id.
     */
    RelativeLayout car_obd_brand,car_obd_car,car_obd_year,car_obd_models;
    
    Button button_jihuo;
    TextView tv_brand,tv_car,tv_year,tv_models;
    String imei;
    String vin;
    /**
     * Set only from the brand picker's result; handle_jihuo sends it and refuses to activate when
     * it is empty.
     */
    String command;
    Context context=this;
    /**
     * Shared by http_send, which shows it, and the handler, which dismisses it after each reply.
     */
    ProgressDialog GPSLoadingBar;//进度条
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_car_odb);
               
        button_back_page_alarm=(ImageButton)findViewById(R.id.button_back_page_alarm);
        button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
        
        car_obd_brand=(RelativeLayout)findViewById(R.id.car_obd_brand);
        car_obd_brand.setOnClickListener(new ButtomOnClickListener());
        
        car_obd_car=(RelativeLayout)findViewById(R.id.car_obd_car);
        car_obd_car.setOnClickListener(new ButtomOnClickListener());
        
        car_obd_year=(RelativeLayout)findViewById(R.id.car_obd_year);
        car_obd_year.setOnClickListener(new ButtomOnClickListener());
        
        car_obd_models=(RelativeLayout)findViewById(R.id.car_obd_models);
        car_obd_models.setOnClickListener(new ButtomOnClickListener());
        
        button_jihuo=(Button)findViewById(R.id.button_jihuo);
        button_jihuo.setOnClickListener(new ButtomOnClickListener());
        
        tv_brand=(TextView)findViewById(R.id.tv_brand);
        tv_car=(TextView)findViewById(R.id.tv_car);
        tv_year=(TextView)findViewById(R.id.tv_year);
        tv_models=(TextView)findViewById(R.id.tv_models);
        
        Intent intents=getIntent();
        // getExtras is dereferenced directly, so the caller must start this page with extras.
        imei=intents.getExtras().getString("imei");
        vin=intents.getExtras().getString("vin");
    }
    
 
    
    public class ButtomOnClickListener implements View.OnClickListener 
    {
    	public void onClick(View v) 
    	{
    		Log.e("ButtomOnClickListener","id:"+String.valueOf(v.getId()));
            switch (v.getId()) 
            {
                case R.id.button_back_page_alarm:  
                    setResult(1);     
                    finish();
                    break;
                case R.id.car_obd_brand:
                	// Protocol 25 asks for the brand list; its reply arrives as handler case 25
                	// and is passed raw to the brand picker.
                	Map params1 = new HashMap();
                    params1.put("imei", imei);
                    http_send(params1,25);
                    break;
                case R.id.car_obd_car:
                	// Series, year and model are typed by hand; the dialog writes the text
                	// straight into the row's TextView.
                	inputTextBox("请输入车系",tv_car);
                	break;
                case R.id.car_obd_year:
                	inputTextBox("请输入年款",tv_year);
                	break;
                case R.id.car_obd_models:
                	inputTextBox("请输入车型",tv_models);
                	break;
                case R.id.button_jihuo:
                    handle_jihuo();
                    break;
             default:  
                 break;  
            }	
    	}
    }
    /*
     * 激活
     */
    private int handle_jihuo(){
    	// Returns 0 when no brand is chosen, -1 when no command code is set, and 1 when the
    	// request is sent. For example, a chosen brand with an empty command gives -1 and no
    	// request.
    	int ret=0;
    	// The brand text keeps this placeholder until the brand picker result replaces it in
    	// onActivityResult.
    	if(tv_brand.getText().toString().equals("未选择")){
            Toast.makeText(context, "请先选择车型", Toast.LENGTH_SHORT).show();
    	}
    	else if(command.length()<1){
            Toast.makeText(context, "设置代码获取失败,请重新选择车型", Toast.LENGTH_SHORT).show();
            ret=-1;
    	}
    	else{
            Map params2 = new HashMap();
            params2.put("imei", imei);
            params2.put("brand", tv_brand.getText().toString());
            params2.put("command", command);
            // Protocol 26 is the activation request; its reply is parsed in handler case 26.
            http_send(params2,26);
            ret=1;
    	}
    	return ret;
    }
    
    
    /**
     * Created on the activity's thread, so replies posted by HttpThread are handled on the UI
     * thread, where toasts and starting activities are allowed.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Log.e("handler","msg.what="+msg.what+" msg.obj"+msg.obj);
            switch (msg.what)
            {
                case 0:
                    Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT).show();
                    break;
                case 25:
                	show_brand_activity(msg.obj.toString());
                    break;	
                case 26:
                    try {
						// The reply must look like {"ret":{"result":"1"}}. "1" means success, "2"
						// a command timeout, "3" the device offline, and any other value a
						// failure. Unparsable JSON shows the data error toast.
						JSONObject jobj=new JSONObject(msg.obj.toString());
						JSONObject jsonRet = jobj.getJSONObject("ret");
						String result_str=jsonRet.getString("result");
		            	if (result_str.equals("1")) {
		                	Toast.makeText(context, "车型设置成功", Toast.LENGTH_SHORT).show(); 
		                	// goes on to the self-check with the VIN and the model collected here
		                	Intent intent02=new Intent(context,PageCarOBDFourActivity.class);
		                	// The next page receives the VIN and each selected field as plain
		                	// text, including the placeholder for any field left unchosen.
		                	intent02.putExtra("imei",imei).putExtra("vin",vin).putExtra("brand",tv_brand.getText().toString())
		                	.putExtra("car",tv_car.getText().toString()).putExtra("year",tv_year.getText().toString()).putExtra("model",tv_models.getText().toString());
		                	startActivity(intent02);
		                	// The page closes 2000 ms after success so the toast can be seen.
		                	// finish runs on the Timer thread, which then ends.
		                	Timer timer = new Timer();
		                    timer.schedule(new TimerTask(){

		                    @Override
		                    public void run() { 
		                    	timer.cancel();
		                    	finish();//结束当前页面
		                    } 
		        
		                    }, 2000);//两秒后关闭							

		            	} else if (result_str.equals("2")) {
		            		Toast.makeText(context, "指令执行超时", Toast.LENGTH_SHORT).show(); 
		            	}
		            	else if (result_str.equals("3")) {
		            		Toast.makeText(context, "设备离线,车型设置失败", Toast.LENGTH_SHORT).show(); 
		            	}
		            	else {
		            		Toast.makeText(context, "车型设置失败", Toast.LENGTH_SHORT).show(); 
		            	} 
					} catch (JSONException e) {
						e.printStackTrace();
			            Toast.makeText(context, "数据有问题!", Toast.LENGTH_SHORT).show(); 

					}
                	
                    break;	
                case 27:
                	show_year_activity(msg.obj.toString());
                    break;	
                case 28:
                	show_models_activity(msg.obj.toString());
                	break;
            }
            // Runs after every message, including unknown codes, so the progress dialog never
            // stays up once a reply arrives.
            if(GPSLoadingBar!=null && GPSLoadingBar.isShowing())
       		 GPSLoadingBar.dismiss();
        }
    };
	private void show_brand_activity(String ret) {
		Intent intent4 = new Intent();
		Bundle bundle4 = new Bundle();
		bundle4.putString("imei", imei);
		bundle4.putString("ret", ret);
		intent4.putExtras(bundle4);
		intent4.setClass(PageCarOBDActivity.this,PageCarOBDBrandActivity.class);
		// All pickers use request code 33; onActivityResult tells them apart by result code
		// instead.
		startActivityForResult(intent4,33);
	}


    private void show_car_activity(String ret){
        Intent intent4 = new Intent();
        Bundle bundle4 = new Bundle();
        bundle4.putString("imei", imei);
        bundle4.putString("type", "car");
        bundle4.putString("ret", ret);
        intent4.putExtras(bundle4);
        intent4.setClass(PageCarOBDActivity.this,PageCarOBDListViewActivity.class);
        startActivityForResult(intent4,33);
    }
    private void show_year_activity(String ret){
        Intent intent4 = new Intent();
        Bundle bundle4 = new Bundle();
        bundle4.putString("imei", imei);
        bundle4.putString("type", "year");
        bundle4.putString("ret", ret);
        intent4.putExtras(bundle4);
        intent4.setClass(PageCarOBDActivity.this,PageCarOBDListViewActivity.class);
        startActivityForResult(intent4,33);
    }
    private void show_models_activity(String ret){
        Intent intent4 = new Intent();
        Bundle bundle4 = new Bundle();
        bundle4.putString("imei", imei);
        bundle4.putString("type", "model");
        bundle4.putString("ret", ret);
        intent4.putExtras(bundle4);
        intent4.setClass(PageCarOBDActivity.this,PageCarOBDListViewActivity.class);
        startActivityForResult(intent4,33);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 35 is the brand picker's result and 40 the list picker's. Any other code, such as a
		// cancel, changes nothing.
		switch(resultCode){
			case 35:
				int bluecolor1 = getResources().getColor(R.color.title_color);
				getResources().getColor(R.color.txt_gray);
				Bundle retb =data.getExtras();
				tv_brand.setText(retb.getString("brand"));
				// Stores the command code that handle_jihuo will send with the brand.
				command=retb.getString("command");
				tv_brand.setTextColor(bluecolor1);
				break;
			case 40:
				Bundle b =data.getExtras();
				String str=b.getString("type");
				int bluecolor = getResources().getColor(R.color.title_color);
				int graycolor = getResources().getColor(R.color.txt_gray);
				// Fields cascade: choosing a series resets year and model, and choosing a year
				// resets model, so a later choice can't outlive an earlier one it depended on. An
				// unknown type resets all three.
				if(str.equals("car")){
					tv_car.setText(b.getString("content"));
					tv_car.setTextColor(bluecolor);
					tv_year.setText("未选择");
					tv_year.setTextColor(graycolor);
					tv_models.setText("未选择");
					tv_models.setTextColor(graycolor);
				}
				else if(str.equals("year")){
					tv_year.setText(b.getString("content"));
					tv_year.setTextColor(bluecolor);
					tv_models.setText("未选择");
					tv_models.setTextColor(graycolor);
				}
				else if(str.equals("model")){
					tv_models.setText(b.getString("content"));
					tv_models.setTextColor(bluecolor);
				}
				else{
					tv_car.setText("未选择");
					tv_car.setTextColor(graycolor);
					tv_year.setText("未选择");
					tv_year.setTextColor(graycolor);
					tv_models.setText("未选择");
					tv_models.setTextColor(graycolor);
		            Toast.makeText(context, "返回数据有错误", Toast.LENGTH_SHORT).show(); 
		            	
				}
				break;
			
		}
	}
    
public void http_send(Map params2,int xieyi_id) {
		
		// The request starts before the dialog is shown; the reply always goes back through the
		// handler with this protocol id.
		HttpThread   httpthread = new HttpThread(params2, handler, xieyi_id);
        httpthread.start_http();
        
        
        
        GPSLoadingBar=ProgressDialog.show(context, "","Loading...");
		// Non-cancelable, so the back key listener below is the only way the user can close it
		// early.
		GPSLoadingBar.setCancelable(false);
		/**点击后退按钮，关闭进度条*/
        GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN ){
					if(GPSLoadingBar.isShowing())
		    			GPSLoadingBar.dismiss();
				}
				// Returning false lets the back key event continue after the dialog is dismissed.
				return false;
			}
		});
        
	}

	/*
	 * 输入框
	 */
	public void inputTextBox(String title,TextView tv) {
		// The input field starts with the row's current text, which may be the placeholder.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		final EditText input = new EditText(this);
		input.setText(tv.getText().toString());
		alert.setView(input);
		// A final copy so the anonymous OK listener can reach the target TextView.
		final TextView tav=tv;
		alert.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Any text is accepted, including an empty string; nothing is validated
						// here.
						tav.setText(input.getText().toString());
					}
				});

		// Cancel leaves the row's text unchanged.
		alert.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Canceled.
					}
				});

		alert.show();
	}


}
