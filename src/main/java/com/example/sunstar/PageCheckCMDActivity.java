/*
 * Shows a device's command history as a list that loads more pages as the user scrolls.
 * get_note_list sends the imei and a page number through http_send under tag 52. The handler
 * passes the reply to note_list_data_hale, which updates pageno and pagesize from the reply and
 * appends one row per command. onScroll asks for the following page when the last row is visible,
 * pageno is at most pagesize and no request is open. The shared is_loading flag and the single
 * GPSLoadingBar dialog tie a request to its reply. Tapping a row opens a dialog with that
 * command's result text.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sunstar.tool.copy.HttpThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageCheckCMDActivity extends Activity implements AbsListView.OnScrollListener{
	
	Context context = this;
	ImageButton button_back_page_alarm;
	ImageButton button_mode_page_alarm;
	/**
	 * Both start at 1 and are replaced by the values in each reply. onScroll compares pageno with
	 * pagesize to decide whether another page exists.
	 */
	int pagesize =1;
	int pageno =1;
	/** True from a request until its reply is handled, also after Back closed its dialog. */
	boolean is_loading=false;
	
	private ListView note_listView;
	private ArrayList<HashMap<String, Object>> note_itemList; 
	private SimpleAdapter note_listItemAdapter;
	String imei;
	
	ProgressDialog GPSLoadingBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_note_center);	
		
		//back button
		button_back_page_alarm = (ImageButton)findViewById(R.id.button_back_page_alarm) ;
        button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
        
        //mode button
        button_mode_page_alarm	= (ImageButton)findViewById(R.id.button_mode_page_alarm);
        button_mode_page_alarm.setOnClickListener(new ButtomOnClickListener());
        
        //标题
        TextView textView01 = (TextView)findViewById(R.id.textView01); 
        textView01.setText("历史指令查询");
        
        Intent intents   = this.getIntent();
        // The caller must put an "imei" string in the extras; it is the only filter sent with each
        // page request.
        imei = intents.getExtras().getString("imei");
        
        //listview
        note_itemList = new ArrayList<HashMap<String, Object>>();
        get_note_list(1);
        
        note_listView = (ListView) findViewById(R.id.notelistView);  //获得改布局下面的一个listview
        note_listView.setOnScrollListener(this);
        note_listView.setOnItemClickListener(new userlistOnItemListener());  //设置点击事件

	}
	
	public class ButtomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:"+String.valueOf(v.getId()));
			
			switch(v.getId()) {
					case R.id.button_back_page_alarm:
					{
						// Result code 1 tells the caller the user left through the back button;
						// the mode button has no action on this page.
						PageCheckCMDActivity.this.setResult(1);
						PageCheckCMDActivity.this.finish();
						break ;
					}
					case R.id.button_mode_page_alarm:
					{
						break;
					}
			}
		}	
	}
	
	public class userlistOnItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
			// arg2 indexes note_itemList directly because the adapter is backed by that same list
			// and no header rows are added.
			show_dialog(note_itemList.get(arg2).get("result").toString());
		}
	}
	
	private void get_note_list(int page_no) {
	 	
		Map params2 = new HashMap();				
		params2.put("imei",imei);  				     //设备imei
	
		params2.put("pageno",String.valueOf(page_no));//页数	
		http_send(params2,52);	
	}

	/**
	 * xieyi_id tags the request, and the handler switches on it as msg.what; only 52 is handled
	 * here.
	 */
	private void http_send(Map params2,int xieyi_id) {
		HttpThread httpthread= new HttpThread(params2,handler,xieyi_id);
		httpthread.start_http();
		is_loading=true;
		// While is_loading is set, onScroll asks for no other page, so only one page request is
		// outstanding at a time.
		if (GPSLoadingBar == null || !GPSLoadingBar.isShowing()){
			GPSLoadingBar = ProgressDialog.show(context, "", "Loading...");
			GPSLoadingBar.setCancelable(false);
			GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (GPSLoadingBar.isShowing()) {
					GPSLoadingBar.dismiss();
					}
				}
				return false;
				}
			});	
		}
	}
	
	private Handler handler= new Handler(){        //handler处理函数
	@Override
		public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.e("handler", "msg.what="+msg.what+" msg.obj" +msg.obj);
		switch (msg.what ) {	  	
	    	case 52:{  // 指令列表
		    		
	    		  note_list_data_hale(msg.obj.toString());
	    		  break;
	    	
	    	}
	    }
	
	    // The reply ends the request, which lets onScroll ask for the next page.
	    is_loading=false;
	    if (GPSLoadingBar != null) {			
			if ( GPSLoadingBar.isShowing() ) {
				GPSLoadingBar.dismiss();				
			}
		}	   
	}
	};
	
	/**
	 * A reply of the literal text "null" adds no rows, though the handler still clears is_loading
	 * and the dialog.
	 */
	private void note_list_data_hale(String str_msg) {

		if  ( str_msg.equals("null")) {
		
		}
		else{
			try {
        		JSONObject json=new JSONObject(str_msg);	
        	
        		// pagesize and pageno arrive as strings and are trimmed before parsing. For
        		// example, " 3" becomes 3.
        		pagesize= Integer.parseInt(json.getJSONObject("ret").getString("pagesize").trim());  //转化为整型
        		pageno = Integer.parseInt(json.getJSONObject("ret").getString("pageno").trim());  //转化为整型
        		JSONArray marks=json.getJSONObject("ret").getJSONArray("cmdlist");  //取出指令数组      
        		for (int i = 0; i < marks.length(); i++) {
						JSONObject mark=(JSONObject) marks.get(i);//取出数组中的一个数组点的内容
						String device_imei=mark.getString("device_imei");
						String theresult=mark.getString("result");
						String order_sts=mark.getString("order_sts");		
						String order_name=mark.getString("order_name");
						String send_time=mark.getString("send_time");
						String sts_time=mark.getString("sts_time");
						addItem(device_imei,theresult,order_sts,order_name,send_time,sts_time);
		        		// The adapter is created on the first row ever received and then reused
		        		// for later pages. With an empty cmdlist on the first page, no adapter is
		        		// set and the list stays empty.
		        		if (note_listItemAdapter == null) {	
		        		note_listItemAdapter = new SimpleAdapter(context,note_itemList,//数据源   
		        				R.layout.checkcmd_list_item,//list的ui控制               
					            		new String[] {"order_name","order_sts","send_time","sts_time","result"}, //list参数列表名字
					            		new int[] { R.id.tv_order_name,R.id.tv_order_sts,R.id.tv_send_time,R.id.tv_sts_time,R.id.tv_result});        //ui控件名字
		        		note_listView.setAdapter(note_listItemAdapter);
		        		}
			            note_listItemAdapter.notifyDataSetChanged();
		        	}
		        	Log.e("note_itemList", "length:"+String.valueOf(note_itemList.size()));
    			}catch (JSONException e) {
    			e.printStackTrace();
    			// The handler dismisses the dialog again after this returns; both dismisses are
    			// guarded by isShowing.
    			if (GPSLoadingBar != null)
    			{
    				if ( GPSLoadingBar.isShowing() ) {
    					GPSLoadingBar.dismiss();				
    				}
    			}
    			Toast.makeText(context, "数据有问题!", Toast.LENGTH_SHORT).show();
    			}		
		}	
	}
	
	/**
	 * These keys must match the from-array of the adapter. device_imei is stored in each row but
	 * is not bound to any view.
	 */
	public void addItem(String device_imei,String result,String order_sts,String order_name,String send_time,String sts_time) {
		 HashMap<String, Object> map = new HashMap<String, Object>();
		 map.put("device_imei",device_imei );
		 map.put("result", result);
		 map.put("order_sts", order_sts);
		 map.put("order_name", order_name);
		 map.put("send_time", send_time);
		 map.put("sts_time", sts_time);
		 note_itemList.add(map);
	}

	
	@SuppressWarnings("deprecation")
	@Override  
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,  
            int totalItemCount) {  
	    // This fires on every scroll and layout pass. For example, with 20 rows and first 12,
	    // visible 8, the sum 12+8 equals 20, so page pageno+1 is requested unless is_loading is
	    // still set. An empty list gives 0+0==0 and also qualifies.
	    if((firstVisibleItem+visibleItemCount==totalItemCount)
	    		&&pageno <= pagesize){
	    	if (!is_loading){
	    		get_note_list(pageno+1);	
	    	}	 	
	    }
    }  
  
    @Override  
    public void onScrollStateChanged(AbsListView view, int scrollState) {  
          
    }  
	
	/**
	 * The dialog has no buttons; touching outside it or pressing Back closes it.
	 */
	protected void show_dialog(String sb) {
		
		android.app.AlertDialog alertDialog =new AlertDialog.Builder(PageCheckCMDActivity.this)
        .setTitle("指令执行结果")
        .setMessage(sb).create();
    	alertDialog.show();
    	alertDialog.setCanceledOnTouchOutside(true);	
	}
}
