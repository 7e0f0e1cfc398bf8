/*
 * Lists a device's details, taken from intent extras, in a two-column list, and opens the version
 * screen when the software-version row is tapped. onCreate adds eight name/content rows through
 * additem in a fixed order and binds them with a SimpleAdapter. It also keeps the version string
 * for the tap handler.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class PageDeviceDataActivity  extends Activity {
    Context context = this;
	ImageButton button_back_page_alarm;
	private SimpleAdapter page3_userdata_listItemAdapter;
	private ListView page3_userdata_listView;
	/**
	 * Each row is a map whose "name" and "content" keys the adapter binds to the two text views of
	 * a list item.
	 */
	private ArrayList<HashMap<String, Object>> page3_userdata_itemList;
	private String version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_devicedata);
		
		button_back_page_alarm = (ImageButton) findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		page3_userdata_listView=(ListView) findViewById(R.id.listView1); 
		//生成动态数组，加入数据
		page3_userdata_itemList = new ArrayList<HashMap<String, Object>>(); 
		
		Intent intents = getIntent();
		Bundle bundle1 = intents.getExtras();
		// Row order matters: the item listener finds the version row by position 7, which is the
		// eighth row added here.
		additem("设备启动日期:",bundle1.getString("enableDate"));
		additem("设备到期日期:",bundle1.getString("platformExpire"));
		additem("用户到期日期:",bundle1.getString("userExpire"));
		additem("IMEI号:",bundle1.getString("imei"));
		additem("设备电话:",bundle1.getString("deviceSim"));
		additem("设备ICCID:",bundle1.getString("ICCID"));
		additem("终端类型:",bundle1.getString("model"));
		additem("软件版本:",bundle1.getString("version"));
		version = bundle1.getString("version");
		
		page3_userdata_listItemAdapter = new SimpleAdapter(context,    
        		page3_userdata_itemList,
        		R.layout.cardata_list_item,    
	            new String[] {"name", "content"},    
	            new int[] {R.id.tv_data_name, R.id.tv_data_content} //到达里面添加数据  
	        );  
			page3_userdata_listView.setAdapter(page3_userdata_listItemAdapter);
			page3_userdata_listItemAdapter.notifyDataSetChanged();  
			page3_userdata_listView.setOnItemClickListener(new page3_userdatalistOnItemListener());
		
		Log.e("ButtomOnClickListener",bundle1.getString("imei"));
	}
	
	private void additem(String name,String content){
		HashMap<String, Object> map = new HashMap<String, Object>();  
	    map.put("name", name);   
	    map.put("content", content);
	    // A missing extra is stored as null, and SimpleAdapter shows a null value as empty text.
	    page3_userdata_itemList.add(map);
	}
	public class ButtomOnClickListener implements View.OnClickListener { 
		@Override
		public void onClick(View v) { 
			Log.e("ButtomOnClickListener","id:"+String.valueOf(v.getId()));
			switch (v.getId()) {
			
			case R.id.button_back_page_alarm:
				// Hands result code 1 back to the caller before closing, as the settings screen
				// does.
				PageDeviceDataActivity.this.setResult(1);
				PageDeviceDataActivity.this.finish();

				break;
			}
		}
	}
	public class page3_userdatalistOnItemListener implements AdapterView.OnItemClickListener  {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			
			// arg2 is the tapped row's position; only row 7, the version entry, does anything.
			switch (arg2) {
			case 7: //软件版本
				Intent intent2 = new Intent();  
				Bundle bundle2 = new Bundle();	
				bundle2.putString("version", version);
				
				intent2.putExtras(bundle2); 
				intent2.setClass(PageDeviceDataActivity.this, PageVersiongActivity.class); 
				// Request code 32; this class has no onActivityResult override, so the version
				// screen's result is not read here.
				PageDeviceDataActivity.this.startActivityForResult(intent2, 32);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Untitled message box with no buttons that closes when the user touches outside it.
	 */
	protected void show_dialog(String sb) {  
	    Dialog alertDialog = new AlertDialog.Builder(this).  
	        setMessage(sb).  
	        create();// 创建  
	    alertDialog.show();// 显示  
	    alertDialog.setCanceledOnTouchOutside(true);// 点击dialog以外的地方可关闭dialog  
	} 
}
