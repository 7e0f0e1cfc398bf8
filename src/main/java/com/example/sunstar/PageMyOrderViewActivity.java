/*
 * Lists the fuel-fill records of one device, named by the "imei" intent extra, and lets the user
 * add a record through a form dialog. onCreate requests the list with protocol id 701 through
 * http_send, which starts an HttpThread that reports back to handler with that id. handler passes
 * list replies to note_list_data_hale, which appends parsed rows to note_itemList behind a
 * SimpleAdapter built on the first successful reply. The form's confirm button sends id 700, and a
 * success code makes handler clear the list and request it again. All requests share one loading
 * bar, which handler closes after a reply.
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
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.sunstar.carviewcontroller.TabView;
import com.example.sunstar.tool.copy.HttpThread;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：我的工单
 */
public class PageMyOrderViewActivity extends Activity {
	/**
	 * The activity itself, used as the context for toasts, dialogs and the list adapter.
	 */
	Context context=this;
	/**
	 * One progress dialog shared by every request; http_send shows it only when none is showing,
	 * and handler or the back key closes it.
	 */
	ProgressDialog GPSLoadingBar;

	ImageButton button_back_page_alarm;
	Button button_mode_page_alarm;
	
	/**
	 * Device id sent with both the list request and the add request.
	 */
	String imei;
	/** 定义一个listView */
	private ArrayList<HashMap<String, Object>> note_itemList;      //用来装载数据源的列表
	/**
	 * Stays null until the first successful list reply, then is reused so later replies only
	 * notify it.
	 */
	private SimpleAdapter note_listItemAdapter;                    //用来适配数据的适配器
	private ListView note_listView;
	
/**
 * Reassigned each time the form opens; the touch and confirm listeners read these fields, so they
 * act on the latest form.
 */
private EditText riqi;			
private EditText shijian;
private TabView mTabView;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.page_addfuel);
    
    button_back_page_alarm=(ImageButton)findViewById(R.id.button_back_page_alarm);
    button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
    
    button_mode_page_alarm=(Button) findViewById(R.id.button_mode_page_alarm);
    button_mode_page_alarm.setOnClickListener(new ButtomOnClickListener());

	Intent intents=getIntent();
	// The starting intent must carry extras with an "imei" string.
	imei=intents.getExtras().getString("imei");
	

	// The list has to exist before any list reply appends rows to it.
	note_itemList = new ArrayList<HashMap<String, Object>>();      //用来装载数据源的列表
    get_note_list();
    
    
    note_listView = (ListView) findViewById(R.id.notelistView); 
   //添加点击
    note_listView.setOnItemClickListener(new userlistOnItemListener());
    inittabview();
  }
      
/**
 * Wires the tab bar so a tap closes this screen and hands the tapped position back as the result
 * code.
 */
private void inittabview() {
	mTabView=(TabView) findViewById(R.id.mtabview);
	mTabView.setCustomCallBack(new TabView.CustomCallBack() {
		@Override
		public void onclick(int mposition) {
			// The caller receives the tab position as resultCode, while the back button returns 1.
			setResult(mposition);
			finish();
			
		}
	});
}

/**
 * 获取加油记录列表 
 */
private void get_note_list(){
	// Only the device id is sent, and id 701 makes handler route the reply to note_list_data_hale.
	final Map params2=new HashMap();
	params2.put("imei", imei);
	http_send(params2,701);
}
	
/** 
 * 列表点击
 */
public class userlistOnItemListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}
      }

	
	/**
	 * 按钮点击 ButtomOnClickListener
	 *
	 */
	public class ButtomOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:"+String.valueOf(v.getId()));
			// Both buttons share this listener, so the view id picks the action.
			switch (v.getId()) {
			case R.id.button_back_page_alarm:
				setResult(1);
				finish();
				break;
			case R.id.button_mode_page_alarm:
				show_select_time_dialog();
				break;
				
	    default:
	      break;
			}
		}
	}
	
	/** 
	 * handler 处理回调事件
	 */
	private Handler handler = new Handler() {
		// Created as an instance field, so it is bound to the looper of the thread building the
		// activity, the main thread, which lets it update views.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("handler", "msg.what="+msg.what+" msg.obj"+msg.obj);
			// msg.what carries the id given to http_send, and msg.obj holds the reply, read
			// through toString().
			switch (msg.what) {
			case 701:  //get_note_list
				note_list_data_hale(msg.obj.toString());
				break;
				
			case 700:   //addfuel
				try {
					// Expects a reply of the form {"ret":{"retCode":...,"retMsg":...}}; a missing
					// key throws JSONException and lands in the catch below.
					JSONObject mdata=new JSONObject(msg.obj.toString());
					JSONObject mret=mdata.getJSONObject("ret");
					int mretcode = mret.getInt("retCode");
					String mretMsg = mret.getString("retMsg");
					// retCode 1 means the record was added; any other code shows the server
					// message.
					if(mretcode==1){
						Toast.makeText(context, "添加成功!", Toast.LENGTH_SHORT).show();
						//重新更新列表
						note_itemList.clear();
						if(note_listItemAdapter!=null){
							note_listItemAdapter.notifyDataSetChanged();
						}
						// The bar that http_send reuses stays up until the list reply.
						get_note_list();
						return;
					}else{
						// An empty retMsg falls back to a generic failure toast.
						if(mretMsg.length()>0)
						{
							Toast.makeText(context, mretMsg, Toast.LENGTH_SHORT).show();							
						}else {
							Toast.makeText(context, "添加失败!", Toast.LENGTH_SHORT).show();								
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
				}
				break;
				
			default:
				break;
			}
			// Reached after list replies and failed adds, so those close the bar; only a
			// successful add skips this by returning early.
			if (GPSLoadingBar != null && GPSLoadingBar.isShowing()){
				GPSLoadingBar.dismiss();
			}
		}		
	};
	
	//http发送	
	private void http_send(Map params2,int xieyi_id){
		// The thread starts before the loading bar is shown. If a bar is already showing it is
		// reused, so two requests in flight share one bar, and it closes on the first reply
		// (the list request that case 700 sends keeps it until its own reply).
		HttpThread httpthread =new HttpThread(params2, handler,xieyi_id);
		httpthread.start_http();

        if (GPSLoadingBar != null && GPSLoadingBar.isShowing())
        {}
        else
        {
            GPSLoadingBar = ProgressDialog.show(context, "", "Loading...");
            // Non-cancelable blocks the usual back and outside-touch cancel, but the key listener
            // below still closes it on a back press.
            GPSLoadingBar.setCancelable(false);
            
            GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                    	if (GPSLoadingBar.isShowing() == true)
                    	{
                    		GPSLoadingBar.dismiss();
                    	}
                    }
                    // Returning false leaves the key event unconsumed.
                    return false;
                }
            });
        }
	}
	/**
	 * 加油记录列表解析数据
	 * @param json
	 */
	private void note_list_data_hale(String json) {
		// A body that is the literal text "null" is skipped with no toast; handler still closes
		// the bar afterwards.
		if(!json.equals("null")){
			try {
				JSONObject result=new JSONObject(json);
				JSONObject mret=result.getJSONObject("ret");
				int mretcode = mret.getInt("retCode");
				String mretMsg = mret.getString("retMsg");

				if(mretcode==1){
					// Records come from the "retData" array inside the same "ret" object that held
					// the code.
					JSONObject mdata=result.getJSONObject("ret");
					JSONArray marks=mdata.getJSONArray("retData");
					for(int i=0;i<marks.length();i++){
						JSONObject mark=(JSONObject) marks.get(i);
						String pkid=mark.getString("pkId");
						// This local hides the imei field, so the field keeps its value; addItem
						// receives it but does not store it.
						String imei=mark.getString("imei");
						String fuelType=mark.getString("fuelType");
						String addTime=mark.getString("addTime");
						// Units are appended for display, e.g. addVolume "40" becomes "40升" and
						// cost "300" becomes "300元".
						String addVolume=mark.getString("addVolume")+"升";
						String cost=mark.getString("cost")+"元";	
						String unitPrice=mark.getString("unitPrice")+"元/升";
						addItem(pkid, imei,fuelType,addTime,addVolume,cost,unitPrice);
					}
					if(note_listItemAdapter==null){
					// Binds map keys to row views: cost to tv3, fuelType to tv2, addVolume to tv1,
					// unitPrice to tv4 and addTime to text_name.
					note_listItemAdapter = new SimpleAdapter(context,
					    			note_itemList,            //数据源
					    			R.layout.myorder_list_item,            //ListItem的XML实现
					        new String[] {  "cost", "fuelType","addVolume","unitPrice","addTime"},
					        new int[] {R.id.tv3, R.id.tv2,R.id.tv1,R.id.tv4,R.id.text_name}
					    );
					note_listView.setAdapter(note_listItemAdapter);
					}
					// Runs on every successful reply, since rows were appended to the list the
					// adapter already holds.
					note_listItemAdapter.notifyDataSetChanged();
						
				}else {
					if(mretMsg.length()>0)
					{
						Toast.makeText(context, mretMsg, Toast.LENGTH_SHORT).show();							
					}else {
						Toast.makeText(context, "查询失败!", Toast.LENGTH_SHORT).show();			
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Closed here and again by handler after this returns; the isShowing check keeps
				// the second close from acting on a dismissed bar.
				if (GPSLoadingBar != null && GPSLoadingBar.isShowing()){
					GPSLoadingBar.dismiss();
				}
				Toast.makeText(context, "数据有问题!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/** 
	 * 添加一条加油记录
	 */
	private void addItem(String pkid,String imei,String fuelType,String addTime,String addVolume,
			                     String cost,String unitPrice) {
		// Keys match the adapter's from-array; pkid is kept in the row but not shown.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pkid", pkid);
		map.put("fuelType", fuelType);
		map.put("addTime", addTime);
		map.put("addVolume", addVolume);
		map.put("cost", cost);
		map.put("unitPrice", unitPrice);
		note_itemList.add(map);
	}


	
	//弹出选择时间信息对话框
	private void show_select_time_dialog() {
		// A new form view is inflated on each call, so field values never carry over between
		// openings.
		final View v = View.inflate(context, R.layout.addfuel_dialog,null);  
		// Defaults to the current date as "yyyy-MM-dd" and the current time as "HH:mm".
		String nowdate=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String nowtime=new SimpleDateFormat("HH:mm").format(new Date());
		riqi =(EditText) v.findViewById(R.id.riqitime);
		shijian =(EditText) v.findViewById(R.id.shijiantime);
		 // TYPE_NULL keeps the soft keyboard away, so these two fields change only through the
		 // pickers.
		 riqi.setInputType(InputType.TYPE_NULL);  
		 riqi.setText(nowdate);
		 shijian.setInputType(InputType.TYPE_NULL);  
		 shijian.setText(nowtime);
		 Button queding=(Button) v.findViewById(R.id.Bt1);
		 Button quxiao=(Button) v.findViewById(R.id.Bt2);
		 final EditText et1=(EditText) v.findViewById(R.id.et1);
		 final EditText et2=(EditText) v.findViewById(R.id.et2);
		 final EditText et3=(EditText) v.findViewById(R.id.et3);
		    // A tap outside the form closes it without sending anything.
		    final Dialog alertDialog = new Dialog(context, R.style.dialog); 
		    alertDialog.setCanceledOnTouchOutside(true);
		    alertDialog.setContentView(v);
		    alertDialog.show(); 
		    //点击日期显示选择时间的对话框
			  riqi.setOnTouchListener(//对EditText控件的touch事件进行监听
					    new android.view.View.OnTouchListener() {
					        @Override
					        public boolean onTouch(View v, MotionEvent event) {
					            // Only the press opens a picker, and returning true consumes every
					            // touch on the field.
					            if (event.getAction() == MotionEvent.ACTION_DOWN) {
					                // The saved input type is restored after the touch is
					                // forwarded, so the field takes focus yet stays keyboard-free.
					                int inType = riqi.getInputType();
					                riqi.requestFocus();
					                riqi.onTouchEvent(event);
					                riqi.setInputType(inType);

					        			/**获取当前的日期*/
					        		    View v1 = View.inflate(context, R.layout.datepicker,null);  
					        			final DatePicker datePicker1=(DatePicker)v1.findViewById(R.id.dp);
					        			final Calendar calendar = Calendar.getInstance(); 
					        			calendar.setTimeInMillis(System.currentTimeMillis());
					        			 AlertDialog.Builder dialo = new AlertDialog.Builder(context);  
					        			  dialo.setView(v1);  
					        			  // The positive slot carries the cancel label and the
					        			  // negative slot the confirm label, so the handlers
					        			  // follow the labels, not the slots.
					        			  dialo.setTitle("选择日期").setPositiveButton("取消",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int arg1) {
										       dialog.cancel();  
												
											}
									}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int arg1) {
											//如果点击确定，那么将选择的日期转换为指定格式的字符串，并显示在控件上
									        calendar.set(datePicker1.getYear(), datePicker1.getMonth(),  
									                    datePicker1.getDayOfMonth());  
									            // The chosen date is formatted as "yyyy-MM-dd", the
									            // same form the field starts with.
									            SimpleDateFormat datepickerset = new SimpleDateFormat("yyyy-MM-dd");  
									            String starttime=datepickerset.format(calendar.getTime()); 
									            	 try {
									            		 // Formatting and parsing again drops the time of
									            		 // day, so dt1 is midnight of the chosen date. Today
									            		 // passes the check, and only later dates exceed now.
									            		 // A later date leaves the field as it was, with a
									            		 // warning.
									            		 Date dt1=datepickerset.parse(starttime);
									            		 Date dt2=new Date();
									            		if(dt1.getTime()>dt2.getTime()){
															Toast.makeText(context, "所选日期不能大于当前日期", Toast.LENGTH_LONG).show();
									            		}else{
									            			//设置选择的日期显示在编辑控件中
									    					riqi.setText(starttime);
									    					riqi.requestFocus();  
									    				    riqi.setFocusable(true); 
									            		}
														
													} catch (ParseException e) {
														e.printStackTrace();
													}
									            
											        // The picker closes in every case, including a
											        // rejected date or a parse failure.
											        dialog.cancel();  
											}
					        			  });
					        			dialo.show(); 
					            }   
					            return true;  
					        }    
					    });
		  shijian.setOnTouchListener(//对EditText控件的touch事件进行监听
				    new android.view.View.OnTouchListener() {
				        @Override
				        public boolean onTouch(View v, MotionEvent event) {
				            if (event.getAction() == MotionEvent.ACTION_DOWN) {
				                int inType = shijian.getInputType();
				                // Same input-type save and restore as the date field, here for the
				                // time field.
				                shijian.requestFocus();
				                shijian.onTouchEvent(event);
				                shijian.setInputType(inType);
				               
				                View v1 = View.inflate(context, R.layout.timepickerfordingshichache,null);  
			        			
			        			final TimePicker mTimePicker=(TimePicker) v1.findViewById(R.id.timePicker1);
			        			// 24-hour mode gives hours 0 to 23, matching the "HH:mm" default.
			        			mTimePicker.setIs24HourView(true); 
			        			AlertDialog.Builder dialo1 = new AlertDialog.Builder(context);  
			        			dialo1.setView(v1);  
			        			dialo1.setTitle("选择时间").setPositiveButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int arg1) {
							       dialog.cancel();  
									
								}
						}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								//如果点击确定，那么将选择的时间转换为指定格式的字符串，并显示在控件上
								
								int hour1=mTimePicker.getCurrentHour();
								int minute1=mTimePicker.getCurrentMinute();
								// Pads hour and minute to two digits, e.g. 7 and 5 give "07:05",
								// and 14 and 30 give "14:30".
								if(hour1<10&&minute1<10){
									shijian.setText("0"+hour1+":"+"0"+minute1);
								}else if(hour1>9&&minute1<10){
									shijian.setText(hour1+":"+"0"+minute1);
								}else if(hour1<10&&minute1>9){
									shijian.setText("0"+hour1+":"+minute1);
								}else if(hour1>9&&minute1>9){
									shijian.setText(hour1+":"+minute1);
									}else{
										shijian.setText(hour1+":"+minute1);
									}
						        dialog.cancel();  
								}
						    });
						   dialo1.show(); 
				            }   
				            return true;  
				        }    
				    });
		    
		    //确定
		    queding.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View bt) {
					SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
					  Date date2=new Date(); 
			           // All five fields must be non-empty; otherwise a toast appears and the form
			           // stays open for correction.
			           if(riqi.getText().toString().length()==0||shijian.getText().length()==0
			        		   ||et1.getText().length()==0||et2.getText().length()==0||et3.getText().length()==0){
			        	   Toast.makeText(context, "输入不能为空，请输入完整内容", Toast.LENGTH_LONG).show();	
			           }else{
					// Joins date and time with seconds set to zero, e.g. a time of "07:05" ends
					// the value with "07:05:00".
					String mtime=riqi.getText().toString()+" "+shijian.getText().toString()+":00";
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        if (imm != null) {
			            // Hides any soft keyboard that the text fields opened before the request
			            // starts.
			            imm.hideSoftInputFromWindow(PageMyOrderViewActivity.this.getWindow().getDecorView().getWindowToken(), 0);
			        }
					//添加
					final Map params2=new HashMap();
					params2.put("imei", imei);
					// et3 is the fuel type, sent with a leading "#"; et1 is the cost and et2 the
					// volume.
					params2.put("fuelType", "#"+et3.getText().toString());
					params2.put("cost", et1.getText().toString());
					params2.put("addVolume", et2.getText().toString());
					params2.put("addTime", mtime);
					// Id 700 makes handler check the add result and, on success, reload the list.
					http_send(params2,700);
					
					// The form closes as soon as the request starts; the outcome is shown only by
					// handler's toast.
					alertDialog.dismiss();  
			           }
				}
		    });
		 
		    //取消
		    quxiao.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View bt) {
					alertDialog.dismiss();  
				}
		    });
	}
}
