/*
 * Shows a pick list for one step of choosing a vehicle, such as series, year or model, and returns
 * the chosen entry to the caller. The caller passes a type and a JSON string whose ret array holds
 * objects; in each object, the value under the key named by type becomes one row. Tapping a row
 * finishes with result code 40 carrying the text and the type, while the back button finishes with
 * code 1. The handler only shows toasts for a feedback reply or a timeout and closes the loading
 * dialog if one is showing.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageCarOBDListViewActivity extends Activity {
	
	Context context = this;
	
	ImageButton button_back_page_alarm;
	
	/**
	 * type also names the JSON key read from each array entry, so it must match the caller's data.
	 */
	String imei,type;
	
	ListView listView1;
	
	ProgressDialog GPSLoadingBar;
	
	TextView tv_title;
	
	private ArrayList<String> user_itemList;
	private SimpleAdapter user_listItemAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_car_odb_listview);
		
		 button_back_page_alarm = (ImageButton) findViewById(R.id.button_back_page_alarm);
		 button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		
		 listView1 = (ListView)findViewById(R.id.listView1);
		 tv_title = (TextView)findViewById(R.id.tv_title);
		 
		 Intent intents = getIntent();				
		 Bundle bundle =intents.getExtras();	
		 imei = bundle.getString("imei");
		 type = bundle.getString("type");
		 
		 user_itemList = new ArrayList<String>();
		 
		 // Any other type leaves the layout's default title.
		 if(type.equals("car"))
		 {
			 tv_title.setText("选择车系");
		 }
		 else if(type.equals("year"))
	     {
			 tv_title.setText("选择年份");
	     }
		 else if(type.equals("model"))
	     {
			 tv_title.setText("选择车型");
	     }
		 
		 try {		 
	        	
	        	// The whole list arrives as the ret extra; on a parse error a toast is shown and
	        	// the list keeps any entries read before the error.
	        	JSONObject result = new JSONObject(bundle.getString("ret"));
	        	
	        	JSONArray marks = result.getJSONArray("ret");
	
	        	for(int i=0;i<marks.length();i++){
	        		
	        		JSONObject mark = (JSONObject)marks.get(i);
	    			// Example: with type car, an entry {"car":"Sedan"} adds the row Sedan.
	    			String item = mark.getString(type);

	        		user_itemList.add(item);
	        		
	        	}
	    		
	        	
	    	}catch(JSONException e) {
	    		e.printStackTrace();
	    		Toast.makeText(context, "数据有问题!", Toast.LENGTH_SHORT).show();
	    	}
	    	
	    	// Row positions match user_itemList indexes, which the click handler relies on.
	    	listView1.setAdapter((new ArrayAdapter<String>(this,R.layout.page3_list_item,user_itemList)));
	    	listView1.setOnItemClickListener(new ItemClickEvent());

	}
	
	private Handler handler = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
		      super.handleMessage(msg);
		      Log.e("handler","msg.what="+msg.what+" msg.obj"+msg.obj);
		      switch (msg.what) {
		        case 20:{	
		        	 try {
		        		 
		        		 JSONObject result = new JSONObject(msg.obj.toString());
		        		
		        		 if( result.getString("ret").equals("0")){
		        			 Toast.makeText(context, "意见提交失败", Toast.LENGTH_SHORT).show();
		        		 }
		        		 else{
		        			 Toast.makeText(context, "意见提交成功", Toast.LENGTH_SHORT).show();
		        		 }
		        		
		        		
		        	}catch (JSONException e) {
		        		e.printStackTrace();
		        		Toast.makeText(context, "意见提交出错", Toast.LENGTH_SHORT).show();
		        		
		        	}
		        	 
		        }break;
		          
		        
		        case 0:{
		        	Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT).show();
		        }break;
		      }
		      
		      // Runs after every message code, including ones not matched above.
		      if (GPSLoadingBar != null && GPSLoadingBar.isShowing()) {
		    	  GPSLoadingBar.dismiss();
		      }
		  }
	};
	
	public class ButtomOnClickListener implements View.OnClickListener {	
        
		  public void onClick(View v) {		
			  Log.e("ButtomOnClickListener","id:"+String.valueOf(v.getId()));
			  
				switch (v.getId()){
				case R.id.button_back_page_alarm:{
					// Code 1 signals backing out; a pick returns 40 instead.
					setResult( 1);
					finish();
				}break;	
				}
		  }			  
	}
	
	class ItemClickEvent implements AdapterView.OnItemClickListener
	{

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
										
				Intent intent4 = new Intent();	
				Bundle bundle4 = new Bundle();
				
				// arg2 is the tapped row's position, used directly as the list index.
				bundle4.putString("content", user_itemList.get(arg2));
				bundle4.putString("type", type);
			
				intent4.putExtras(bundle4);
				setResult(40,intent4);
				finish();

		}
		
	 }
};
