/*
 * Shows one device's details, taken from the launching intent's extras, as a nine-row label/value
 * list with three header text views. From here the user can open a rename screen or one of two
 * payment screens. onActivityResult matches each screen's request code and writes its result back
 * into the headers or the list. The list of row maps is shared state: onCreate fills it, the
 * adapter draws it, and both the click handler and the result handler index into it by position.
 */
package com.example.sunstar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class PageMapDeviceDataActivity extends Activity {
	ImageButton button_back_page_alarm = null;
	ImageButton imageButton1 = null;
	Button button_alarm = null;
	
	/**
	 * The adapter draws straight from this list, so any change to it needs notifyDataSetChanged
	 * before the view updates.
	 */
	private ListView page3_userdata_listView;
	private ArrayList<HashMap<String, Object>> page3_userdata_itemList;
    private SimpleAdapter page3_userdata_listItemAdapter;
    
    TextView tv_name = null;
    TextView tv_carnumber = null;
    TextView tv_address = null;
    /**
     * Set once in onCreate and forwarded to every screen this activity launches.
     */
    String imei;
    
	/**
	 * Initialised with the activity itself, so it can be used as the adapter and toast context.
	 */
	Context context=this;
	private String version;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.page_map_devicedata);
        
        // Both buttons share one listener class, which decides what to do from the clicked view's
        // id.
        button_back_page_alarm = ( ImageButton )findViewById(R.id.button_back_page_alarm);
        button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
        
        imageButton1 = ( ImageButton )findViewById(R.id.imageButton1);
        imageButton1.setOnClickListener(new ButtomOnClickListener());  
        
        page3_userdata_listView=(ListView)findViewById(R.id.listView1);
        page3_userdata_itemList = new ArrayList<HashMap<String, Object>>();
        
        Intent intents = this.getIntent();
		Bundle bundle = intents.getExtras();

		// The order of these rows fixes their list positions, 0 to 8. onActivityResult replaces
		// rows 1 and 2, and the click listener opens the data fee at position 2 and the payment
		// center at position 8, so reordering or inserting rows breaks both.
		additem("设备启动日期",bundle.getString("enableDate"));
		additem("设备到期日期",bundle.getString("platformExpire"));
		additem("流量卡到期日期",bundle.getString("userExpire"));
		additem("IMEI号",bundle.getString("imei"));
		additem("设备电话",bundle.getString("deviceSim"));
		additem("ICCID",bundle.getString("ICCID"));
		// A missing overSpeed extra would show as "nullkm/s", because string concatenation turns
		// null into "null".
		additem("设置的超速速度",bundle.getString("overSpeed")+"km/s");
		additem("设备版本",bundle.getString("model"));
		additem("支付中心","-");
		version=bundle.getString("version");
        
        // SimpleAdapter binds each map's "name" and "content" values to the two row text views, so
        // additem and onActivityResult must use exactly these keys.
        page3_userdata_listItemAdapter = new SimpleAdapter(context, 
        		page3_userdata_itemList, R.layout.cardata_list_item, 
        		new String[] { "name", "content" }, 
        		new int[] { R.id.tv_data_name, R.id.tv_data_content });
        
    	page3_userdata_listView.setAdapter(page3_userdata_listItemAdapter);
    	page3_userdata_listItemAdapter.notifyDataSetChanged();
    	page3_userdata_listView.setOnItemClickListener(new page3_userdatalistOnItemListener());  
        
        Log.e("ButtomOnClickListener",bundle.getString("imei"));
		imei= bundle.getString("imei");
		
		// The headers start from the extras but can later be overwritten by the rename screen's
		// result.
		tv_name = (TextView)findViewById(R.id.textView1);
		tv_name.setText(bundle.getString("name"));
		
		tv_carnumber = (TextView)findViewById(R.id.textView2);
		tv_carnumber.setText(bundle.getString("carNumber"));
		
		tv_address = (TextView)findViewById(R.id.textView4);
		tv_address.setText(bundle.getString("address"));
		Log.e("tv_address",bundle.getString("address"));
		
        
    }
	
	public class ButtomOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			Log.e("ButtomOnClickListener","id:"+String.valueOf(v.getId()));
			
			switch (v.getId()){
			case R.id.button_back_page_alarm:
				// Returns result code 1 to the caller, which is neither RESULT_OK (-1) nor
				// RESULT_CANCELED (0).
				PageMapDeviceDataActivity.this.setResult(1);
				finish();
				break;
				
			case R.id.imageButton1:
				Intent intent2 = new Intent();
				Bundle bundle2 = new Bundle();
				bundle2.putString("imei", imei);
				// The current header text is sent, not the original extras, so a rename made
				// earlier in this session is carried forward.
				bundle2.putString("name", tv_name.getText().toString());
				bundle2.putString("plateNumber", tv_carnumber.getText().toString());
				intent2.putExtras(bundle2);
				intent2.setClass(PageMapDeviceDataActivity.this,PageChangeNameActivity.class);
				// Request code 36 is what routes the reply to the rename branch of
				// onActivityResult.
				startActivityForResult(intent2,36);
				break;
				
			}
		}
		
	}
	
	/**
	 * Appends one row; its list position is the order of the additem calls.
	 */
	private void additem(String string, String string2) {
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("name", string);
		map1.put("content", string2);
		page3_userdata_itemList.add(map1);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes that match no case are ignored.
		switch(requestCode) {
		case 36: // 设备名称修改
			if (resultCode == RESULT_OK) {
				String name= data.getStringExtra("name");
				String plateNumber = data.getStringExtra("plateNumber");
				tv_name.setText(name);
				tv_carnumber.setText(plateNumber);
				Toast.makeText(context, "修改设备信息成功", Toast.LENGTH_SHORT).show();
			}
			break;
		case 48: 	// 延期
			if(resultCode==RESULT_OK){
				String newdata=data.getStringExtra("newdata");
	        	// A fresh map with the same keys replaces the old row, so only the date text
	        	// changes.
	        	HashMap<String, Object> map = new HashMap<String, Object>();
	        	map.put("name", "设备到期日期");
	        	map.put("content", newdata);
	        	// A paid order ("9000") replaces the row at index 1 in place and the adapter is
	        	// notified so the list redraws it.
	        	if("9000".equals(data.getStringExtra("resultStatus"))) page3_userdata_itemList.set(1, map);
	        	page3_userdata_listItemAdapter.notifyDataSetChanged();
	        	// Any status other than the paid one reports failure, even though the result code
	        	// was RESULT_OK.
	        	if(data.getStringExtra("resultStatus").equals("9000")){
	        		Toast.makeText(context, "订单支付成功", Toast.LENGTH_SHORT).show();
	        	}else{
	        		Toast.makeText(context, "订单支付失败", Toast.LENGTH_SHORT).show();
	        	}
			}
			break;
		case 50: 	// 流量卡到期日期更新
			if(resultCode==RESULT_OK){
				String newdata=data.getStringExtra("newdata");
	        	HashMap<String, Object> map = new HashMap<String, Object>();
	        	map.put("name", "流量卡到期日期");
	        	map.put("content", newdata);
	        	// Index 2 is the flow-card row, so the next click on position 2 sends this new
	        	// date to the pay screen.
	        	if("9000".equals(data.getStringExtra("resultStatus"))) page3_userdata_itemList.set(2, map);
	        	page3_userdata_listItemAdapter.notifyDataSetChanged();
	        	if(data.getStringExtra("resultStatus").equals("9000")){
	        		Toast.makeText(context, "订单支付成功", Toast.LENGTH_SHORT).show();
	        	}else{
	        		Toast.makeText(context, "订单支付失败", Toast.LENGTH_SHORT).show();
	        	}
			}
			break;
		}
		
	}
	
	/**
	 * Only positions 2 and 8 start a screen; a click on any other row does nothing.
	 */
	public class page3_userdatalistOnItemListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			switch(arg2){		
			
			// Position 2 is the "流量卡到期日期" row; the data fee starts from the date it shows.
			case 2://流量缴费
				Intent intent2 = new Intent();
				intent2.putExtra("imei", imei);
				intent2.putExtra("name", tv_name.getText().toString());
				// The value under "platformExpire" is the flow-card row's current content. At
				// first that is the userExpire extra, and after a paid case-50 reply it is the
				// returned date.
				intent2.putExtra("platformExpire", (String) page3_userdata_itemList.get(2).get("content"));
				intent2.putExtra("isPayFlowViewType", true);
				intent2.setClass(PageMapDeviceDataActivity.this,PagePayViewActivity.class);
				// Request code 50 links this launch to the branch that rewrites row 2.
				startActivityForResult(intent2,50);
				break;

			case 8://支付中心
				Intent intent8 = new Intent();
				Bundle bundle8 = new Bundle();
				bundle8.putString("imei", imei);
				
				// The web screen receives the imei plus settype 2.
				bundle8.putInt("settype",2);
				intent8.putExtras(bundle8);
				intent8.setClass(PageMapDeviceDataActivity.this,WebCMDViewActivity.class);
				// Request code 48 sends this screen's reply to the branch that rewrites row 1, the
				// device expiry date.
				startActivityForResult(intent8,48);			
				break;
			
			}
		}
		
	}
	
}
