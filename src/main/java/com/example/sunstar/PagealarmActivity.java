/*
 * Shows a paged, growing list of records for the "loginNo" and "type" extras. Each page is fetched
 * as request 23 through get_note_list and http_send. The handler parses the reply into
 * note_itemList, which backs the list's adapter. Scrolling to the bottom asks for page pageno+1
 * while pageno is below pagesize and is_loading is clear. The handler updates those three fields
 * and onScroll reads them. Tapping a row opens PageAlarmMapActivity with that row's values. The
 * mode button, or the menu's first item, opens PageAlarmSettingActivity.
 */
package com.example.sunstar;

import android.app.Activity;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.example.sunstar.tool.copy.HttpThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagealarmActivity extends Activity implements AbsListView.OnScrollListener {
	Context context = this;
	ProgressDialog GPSLoadingBar;
	ImageButton button_back_page_alarm;
	ImageButton button_mode_page_alarm;
	private modepopmenu modepopMenu;
	private ListView note_listView;
	private ArrayList<HashMap<String, Object>> note_itemList;
	private SimpleAdapter note_listItemAdapter;
	String loginNo;
	String type;
	/**
	 * Compared against pageno as the last page number. Both start at 1, so no further page is
	 * requested until a reply sets them. For example, with pagesize 3 and pageno 1, scrolling
	 * loads page 2 and then page 3.
	 */
	int pagesize = 1;
	int pageno = 1;
	/** True from a request until its reply (or timeout) is handled, also after Back closed its dialog. */
	boolean is_loading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_alarm);

		button_back_page_alarm = (ImageButton) findViewById(R.id.button_back_page_alarm);
		button_mode_page_alarm = (ImageButton) findViewById(R.id.button_mode_page_alarm);
		button_mode_page_alarm.setOnClickListener(new ButtomOnClickListener());
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		// The menu has a single item, and ButtomOnItemListener acts only on position 0.
		modepopMenu = new modepopmenu(this);
		modepopMenu.addItems(new String[] { "设置"});
		modepopMenu.setOnItemClickListener(new ButtomOnItemListener());
		
		Intent intents = this.getIntent(); 
		Bundle bundle1 = intents.getExtras();
		loginNo = bundle1.getString("loginNo");
		type = bundle1.getString("type");
		
		note_itemList = new ArrayList<HashMap<String, Object>>();
		// The request goes out before note_listView is assigned. The reply is handled on the main
		// thread after onCreate returns, so the view exists by the time the adapter is attached.
		get_note_list(1);
		
		note_listView = (ListView) findViewById(R.id.notelistView);
		// An early onScroll on the empty list gives 0 + 0 == 0, but pageno < pagesize is 1 < 1, so
		// no extra request starts.
		note_listView.setOnScrollListener(this);
		note_listView.setOnItemClickListener(new userlistOnItemListener());
	}
	
	
	/**
	 * This parameter shadows the field; the field changes only when a reply is parsed.
	 */
	private void get_note_list(int pageno)
	{
		Map params2 = new HashMap();
		params2.put("loginNo", loginNo);
		params2.put("type", type);
		params2.put("pageno", String.valueOf(pageno));
		http_send(params2, 23);
	}

	
	/**
	 * The id passed here comes back to the handler as msg.what.
	 */
	private void http_send(Map params2, int xieyi_id)
	{
		HttpThread httpthread = new HttpThread(params2, handler, xieyi_id);
		httpthread.start_http();
		is_loading = true;
		// Every request shows this dialog. While is_loading is set, onScroll starts no other request.
		GPSLoadingBar = ProgressDialog.show(context, "", "Loading...");
		GPSLoadingBar.setCancelable(false);
		GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {  
            @Override  
           public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {  
           if (keyCode ==KeyEvent.KEYCODE_BACK && event.getAction() ==KeyEvent.ACTION_DOWN) {  
                   if(GPSLoadingBar.isShowing())
    			   {
    				   GPSLoadingBar.dismiss();
    			   }
            }  
           return false;  
            }
		});
	}

	/**
	 * Runs on the main thread. What 0 is a timeout and what 23 is a page reply. Any other id still
	 * clears is_loading below.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("handler", "msg.what=" + msg.what + " msg.obj" + msg.obj);
			switch (msg.what) {
				case 0: {
					Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT).show();
				} break;
				case 23: {
					note_list_data_hale(msg.obj.toString());
				}
				break;
			}
			
			// Every message, including timeouts, ends the request, which lets the next page load
			// again.
			is_loading = false;
			if(GPSLoadingBar != null && GPSLoadingBar.isShowing())
			{
				GPSLoadingBar.dismiss();
			}
		}
	};
	
	
	/**
	 * Parses one page. pagesize and pageno are read as strings and trimmed first, so " 3 " becomes
	 * 3. Rows are appended in the order pages arrive and are never cleared. A missing key throws
	 * JSONException after the paging fields are already updated, which keeps the rows added so far
	 * and drops the rest of that page.
	 */
	private void note_list_data_hale(String reply) {

		try {
			JSONObject result = new JSONObject(reply);
			
			pagesize = Integer.parseInt(result.getJSONObject("ret").getString("pagesize").trim());
			pageno = Integer.parseInt(result.getJSONObject("ret").getString("pageno").trim());
			JSONArray marks = result.getJSONObject("ret").getJSONArray("msg");
			if(note_itemList == null)
			{
				note_itemList = new ArrayList<HashMap<String, Object>>();
			}
			for (int i = 0; i < marks.length(); i++) {
				JSONObject mark = (JSONObject) marks.get(i);
				String imei = mark.getString("imei");
				String name = mark.getString("name");
				String content = mark.getString("str");
				String time = mark.getString("time");
				String course = mark.getString("course");
				String speed = mark.getString("speed");
				String longitude = mark.getString("longitude");
				String latitude = mark.getString("latitude");
				String accsts = mark.getString("accsts");
				String deviceSts = mark.getString("deviceSts");
				String overSpeed = mark.getString("overSpeed");
				addItem(name, content, time, imei, course, speed, longitude, latitude, accsts,deviceSts,overSpeed);
				
				// The adapter is created on the first row ever parsed, so an empty first page
				// leaves the list without one. It binds only name, content and time, to the
				// note_imei, note_content and note_time views.
				if(note_listItemAdapter == null)
				{
					note_listItemAdapter = new SimpleAdapter(context,
							note_itemList,// 数据源
							R.layout.note_list_item, // ListItem的XML
							new String[] { "name", "content", "time" }, new int[] {
									R.id.note_imei, R.id.note_content,
									R.id.note_time }
							);
					note_listView.setAdapter(note_listItemAdapter);
					note_listItemAdapter.notifyDataSetChanged();
				}
			}
			// One refresh after the whole page is appended.
			if(note_listItemAdapter != null)
			{
			
				note_listItemAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, "数据有问题!", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Every key stored here is later read by the row click listener. The imei value is stored but
	 * not passed on.
	 */
	public void addItem(String name,String content,String time,String imei,String course,String speed,String longitude,String latitude,String accsts,String deviceSts,String overSpeed) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("content", content);
		map.put("time", time);
		map.put("imei", imei);
		map.put("course", course);
		map.put("speed", speed);
		map.put("longitude", longitude);
		map.put("latitude", latitude);
		map.put("accsts", accsts);
		map.put("deviceSts", deviceSts);
		map.put("overSpeed", overSpeed);
		note_itemList.add(map);
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Load the next page once the end of the list is reached
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if(pageno < pagesize)
			{
				if(!is_loading){
	                    get_note_list(pageno+1);
	                }
			}
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	
	public class userlistOnItemListener implements AdapterView.OnItemClickListener 
	{
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Log.e("userlistOnItemListener", "arg2=" + String.valueOf(arg2) + " arg3=" + String.valueOf(arg3));
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// arg2 is the clicked position, used directly as an index into note_itemList, the
			// adapter's own data.
			bundle.putString("name", note_itemList.get(arg2).get("name").toString());
			bundle.putString("la", note_itemList.get(arg2).get("latitude").toString());
			bundle.putString("lo", note_itemList.get(arg2).get("longitude").toString());
			bundle.putString("accsts", note_itemList.get(arg2).get("accsts").toString());
			bundle.putString("course", note_itemList.get(arg2).get("course").toString());
			bundle.putString("speed", note_itemList.get(arg2).get("speed").toString());
			bundle.putString("time", note_itemList.get(arg2).get("time").toString());
			bundle.putString("content", note_itemList.get(arg2).get("content").toString());
			bundle.putString("deviceSts", note_itemList.get(arg2).get("deviceSts").toString());
			bundle.putString("overSpeed", note_itemList.get(arg2).get("overSpeed").toString());
			intent.putExtras(bundle);
			intent.setClass(PagealarmActivity.this, PageAlarmMapActivity.class);
			startActivityForResult(intent, 60);
			
		}
	}
	
	public class ButtomOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:" + String.valueOf(v.getId()));
			switch (v.getId()) {
				case R.id.button_back_page_alarm: {
					// Result code 1 is returned to the caller on every back press.
					setResult(1);
					finish();
				}
				break;
				case R.id.button_mode_page_alarm: {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("loginNo", loginNo);
					bundle.putString("type", type);
					intent.putExtras(bundle);
					intent.setClass(PagealarmActivity.this, PageAlarmSettingActivity.class);
					startActivityForResult(intent,60);
				} break;
			}
		}
	}
	
	public class ButtomOnItemListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			// Only position 0 opens settings; the menu closes after any item.
			if(arg2 == 0)
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("loginNo", loginNo);
				bundle.putString("type", type);
				intent.putExtras(bundle);
				intent.setClass(PagealarmActivity.this, PageAlarmSettingActivity.class);
				startActivityForResult(intent,60);
			}
			modepopMenu.dismiss();
		}
	}

}
