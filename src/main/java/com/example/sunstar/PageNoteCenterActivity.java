/*
 * Shows a paged list of messages for the loginNo and type passed in the Intent, loading each page
 * from the server through HttpThread. get_note_list builds the request and http_send starts it,
 * sets is_loading and shows a loading dialog. The reply comes back to handler on this thread, and
 * a what of 21 goes to note_list_data_hale. That method updates pageno and pagesize, turns each
 * message into a row map through addItem and refreshes the lazily created SimpleAdapter. Scrolling
 * to the bottom asks for the next page only while pageno is below pagesize and no request is
 * pending. Tapping an alarm row that has coordinates opens PageAlarmMapActivity.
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

public class PageNoteCenterActivity extends Activity implements AbsListView.OnScrollListener {

	Context context=this;
	/**
	 * pagesize is compared with pageno as the last page number. Both start at 1, so onScroll asks
	 * for nothing until a reply has set them.
	 */
	int pagesize=1;
	int pageno=1;
	/** True from a request until its reply (or timeout) is handled, also after Back closed its dialog. */
	boolean is_loading=false;
	/**
	 * Loading dialog shared by all requests; http_send reuses it while it is still showing.
	 */
	ProgressDialog GPSLoadingBar;
	
	ImageButton button_back_page_alarm;
	ImageButton button_mode_page_alarm;
	
	String loginNo;
	String type;
	 /**
	  * One map per row, with the server fields plus an "icon" resource id. Rows are only ever
	  * appended, so each new page adds to the end of the list.
	  */
	 private ArrayList<HashMap<String, Object>> note_itemList;

     /**
      * SimpleAdapter的对象，用于绑定到ListView的Adapter
      */
     private SimpleAdapter note_listItemAdapter;

     /**
      * ListView的对象
      */
     private ListView note_listView;
      
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_note_center);
		
		//返回按键
		button_back_page_alarm=(ImageButton)findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		//mode按键
		button_mode_page_alarm=(ImageButton)findViewById(R.id.button_mode_page_alarm);
		button_mode_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		Intent intents=getIntent();
		Bundle bundle=intents.getExtras();
		// loginNo and type are sent with every page request, not only the first.
		loginNo=bundle.getString("loginNo");
		type=bundle.getString("type");
		
		note_itemList=new ArrayList<HashMap<String, Object>>();
		// The reply is handled by handler on this thread, after onCreate has returned, so
		// note_listView is already assigned when note_list_data_hale sets the adapter on it.
		get_note_list(1);
		note_listView=(ListView)findViewById(R.id.notelistView);
		note_listView.setOnScrollListener(this);
		
		note_listView.setOnItemClickListener(new userlistOnItemListener());
	}
	
	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last row is visible when the first visible index plus the visible count reaches the
        // total. For example, 5 + 10 == 15 rows. An empty list also matches (0 + 0 == 0), and the
        // pageno check then decides.
        if((firstVisibleItem+visibleItemCount)==totalItemCount) {
            if(pageno<pagesize) {
            	// No other page is asked for while a request is in flight, even after Back closed its
            	// loading dialog.
            	if(!is_loading){
            		// pageno itself is not advanced here; it changes only when the reply's
            		// "pageno" is parsed.
            		get_note_list(pageno+1);
            	}
            }
        }
    }
	
	
	public class userlistOnItemListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int mPosition,
				long arg3) {

			// Any source containing "1" counts as an alarm. Coordinates are stored only for
			// sources without "0", so an alarm without them opens no map.
			if(note_itemList.get(mPosition).get("source").toString().contains("1")
					&& note_itemList.get(mPosition).get("latitude") != null)//报警信息，弹出地图
			{
				// Every row field is passed on as a string, and the map screen is started with
				// request code 60.
				Intent intent = new Intent();  
				Bundle b = new Bundle();
				b.putString("name", note_itemList.get(mPosition).get("name").toString());
				
				b.putString("la", note_itemList.get(mPosition).get("latitude").toString());
				b.putString("lo", note_itemList.get(mPosition).get("longitude").toString());
				b.putString("accsts", note_itemList.get(mPosition).get("accsts").toString());
				b.putString("course", note_itemList.get(mPosition).get("course").toString());
				b.putString("speed", note_itemList.get(mPosition).get("speed").toString());
				b.putString("time", note_itemList.get(mPosition).get("time").toString());
				b.putString("source", note_itemList.get(mPosition).get("source").toString());
				b.putString("content", note_itemList.get(mPosition).get("content").toString());
				b.putString("deviceSts", note_itemList.get(mPosition).get("deviceSts").toString());
				intent.putExtras(b); //通过Bundle的putExtras()方法  
				intent.setClass(PageNoteCenterActivity.this, PageAlarmMapActivity.class);
				startActivityForResult(intent,60);
			}
		} 
	}
		
	/**
	 * The id 21 makes handler send the reply to note_list_data_hale.
	 */
	private void get_note_list(int page_no)
	{
		
		Map<String,String> newmap=new HashMap<String,String>();
		newmap.put("loginNo", loginNo);
		newmap.put("type", type);
		newmap.put("pageno",String.valueOf(page_no));
		 http_send(newmap,21);
	}
	
	private void http_send(Map<String, String> map,int strID)
	{

		 // is_loading is set right after the request starts and is cleared only in handler,
		 // whatever the message's what.
		 HttpThread httpthread=new HttpThread(map,handler,strID);
		 httpthread.start_http();
		 is_loading=true;
		 // A dialog that is still showing is kept rather than stacked, so handler's single dismiss
		 // closes it.
		 if(GPSLoadingBar == null || !GPSLoadingBar.isShowing()){
			 GPSLoadingBar= ProgressDialog.show(context,"",  
	                 "Loading...");
			 // Back cannot cancel the dialog, but the key listener dismisses it on key down. The
			 // request keeps running, and is_loading stays true until its reply arrives.
			 GPSLoadingBar.setCancelable(false);
			 GPSLoadingBar.setOnKeyListener( 
			     new DialogInterface.OnKeyListener(){  				 
			         @Override 
			         public boolean onKey(DialogInterface arg0, int arg1,
			             KeyEvent arg2) { 
			            if(arg1==KeyEvent.KEYCODE_BACK &&
			                 		arg2.getAction() == KeyEvent.ACTION_DOWN)
			                 { 
			                    if(GPSLoadingBar.isShowing())
			                    GPSLoadingBar.dismiss();  
			                 } 
			                // Returning false leaves the key to the dialog's own handling, which
			                // does nothing more because it is not cancelable.
			                return false; 
			             }});
		 }

		
	}
	
	/**
	 * Only what 21 is parsed, but every message, including a timeout or another id, ends the
	 * loading state and closes the dialog.
	 */
	private Handler handler = new Handler(){  
		@Override
		public void handleMessage(Message msg) {  
			super.handleMessage(msg);  
			  
			Log.e("handler","msg.what="+msg.what+" msg.obj"+msg.obj);

			switch(msg.what)
			{
			case 21:
				note_list_data_hale(msg.obj.toString());
				break;
			}
			is_loading=false;

			if(GPSLoadingBar != null && GPSLoadingBar.isShowing())
			{


				GPSLoadingBar.dismiss();  
			}
			  
        }  
	};  
	
	/**
	 * A reply of the text "null" means no messages, and it changes neither the list nor the page
	 * counters. Otherwise the reply is read as {"ret":{"pagesize","pageno","msg":[...]}}.
	 */
	private void note_list_data_hale(String s)
	{
		if(s.equals("null"))//没有消息
		{
			
		}
		else
		{
			try {
				JSONObject jsonMainObject =new JSONObject(s);
				// Both counters arrive as strings and are trimmed before parsing, so " 3" becomes
				// 3.
				pagesize=Integer.parseInt(jsonMainObject.getJSONObject("ret").getString("pagesize").trim());
				pageno=Integer.parseInt(jsonMainObject.getJSONObject("ret").getString("pageno").trim());
				JSONArray markers = jsonMainObject.getJSONObject("ret").getJSONArray("msg");  
	            for (int i = 0; i < markers.length(); i++) {  
	            	
	            	JSONObject mark = (JSONObject) markers.get(i);
	            	
	                String imei = mark.getString("imei");
	                String name = mark.getString("name");
	                String content = mark.getString("str");
	                String course = mark.getString("course");
	                String speed = mark.getString("speed");
	                String time = mark.getString("time");
	                String accsts = mark.getString("accsts");
	                String source = mark.getString("source");
	                String deviceSts = mark.getString("deviceSts");
	                String longitude = null;
	                String latitude = null;
					// Coordinates are read only when source has no "0". For example, "1" reads
					// them but "10" leaves both null, and that row is then ignored by onItemClick.
					if(!source.contains("0"))
	                {
	                	longitude = mark.getString("longitude");
	                	latitude = mark.getString("latitude");
	                }
	                addItem(name,content,time,imei,course,speed,longitude,latitude,accsts,source,deviceSts);
	                
	                // The adapter is created with the first row ever parsed. It binds name,
	                // content, time and icon to the row views, and every later page reuses it.
	                if(note_listItemAdapter == null)//没有则创建一个新的
					{
						//创建一个SimpleAdapter
				        note_listItemAdapter = new SimpleAdapter(this, note_itemList, R.layout.note_list_item, 
				        		new String[] {"name", "content","time","icon" }, 
				                new int[] {R.id.note_imei, R.id.note_content,R.id.note_time, R.id.note_ItemImage});
				        //获取并填充ListView
				         note_listView.setAdapter(note_listItemAdapter);        
					}
					// notifyDataSetChanged runs once per row, so the list redraws as each row is
					// added.
					note_listItemAdapter.notifyDataSetChanged();
	            }
			} catch (JSONException e) {
				e.printStackTrace();
				// Rows parsed before the bad element stay in the list. Only the dialog is closed
				// here, and is_loading is still cleared by handler afterwards.
				if(GPSLoadingBar != null && GPSLoadingBar.isShowing()){
					GPSLoadingBar.dismiss(); 
				}
				Toast.makeText(this, "数据有问题!", Toast.LENGTH_SHORT).show();
			}
		}
		
		
	}
	
	public void addItem(String name,String content,String time,String imei,String course,String speed,String longi
			,String latitu,String accsts,String source,String deviceSts) {
		 
		        HashMap<String, Object> map = new HashMap<String, Object>();  
		        map.put("name", name);  
		        map.put("content", content);  
		        map.put("time", time);
		        map.put("imei",imei);
		        map.put("course",course);
		        map.put("speed",speed);
		        map.put("longitude",longi);
		        map.put("latitude",latitu);
		        map.put("accsts",accsts);
		        map.put("source",source);
		        map.put("deviceSts",deviceSts);
		        // Any source containing "1" gets the alert icon, using the same test onItemClick
		        // uses to open the map.
		        if(source.contains("1"))//警报信息
		        {
		        	map.put("icon", R.drawable.alert_icon);
		        }
		        else
		        {
		        	map.put("icon", R.drawable.more_icon5);  
		        }
		        
		        
		        note_itemList.add(map);  
		    }
	
	public class ButtomOnClickListener implements  View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			Log.e("ButtomOnClickListener", "id:"+String.valueOf(arg0.getId()));
			switch(arg0.getId())
			{
			
			// The mode button shares this listener but has no case, so its clicks are only logged.
			// Back returns result code 1 to the caller and closes the screen.
			case R.id.button_back_page_alarm://返回主页面
				setResult(1); //这条消息就返回到 startActivityForResult 的函数中去了  
				PageNoteCenterActivity.this.finish();
				break;
			
			}
		}
		
	}
}
