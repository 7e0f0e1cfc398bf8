/*
 * Shows a fixed list of three message rows built in onCreate and opens a detail page when one is
 * tapped. Each row is a map whose first four keys SimpleAdapter binds to the cell's title,
 * content, time and logo views. content_url stays in the map only for the click handler. Tapping a
 * row passes that row's url and title to ShowNewsActivity.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class PageSystemMassageListActivity extends Activity implements AbsListView.OnScrollListener{
	
	ImageButton button_back_page_alarm;

	Context context=this;
	
    private ListView note_listView;
	private SimpleAdapter note_listItemAdapter;
	/**
	 * One map per row, in display order; row positions from the list view index it directly.
	 */
	private ArrayList<HashMap<String, Object>> note_itemList; // 存放文字、图片信息
	
	int pagesize=1;
	int pageno=1;
	
	ProgressDialog GPSLoadingBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_system_massage_list);
		

		button_back_page_alarm=(ImageButton)findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		
		note_listView =(ListView)findViewById(R.id.notelistView);
		note_listView.setOnScrollListener(this);
		note_listView.setOnItemClickListener(new userlistOnItemListener());
		
		note_itemList = new ArrayList<HashMap<String, Object>>();
		
		addItem("示例车行一","示例市示例路1号",
				"9:20",
				R.drawable.test1,
				 "http://appserver.example:8088/appserver/show.html");
		
		addItem("示例车行二","示例区示例大道2号(近示例出口)",
				"10:20",
				R.drawable.test2,
				"https://www.baidu.com");
		
		addItem("示例车行三"," 示例区示例大道3号 ",
				"11:20",
				R.drawable.test3,
				"http://www.vw.com.cn/zh.html");
		
		// The key array and the view id array pair up by position; the logo is an int drawable id,
		// which SimpleAdapter sets as the image resource.
		note_listItemAdapter = new SimpleAdapter(context, note_itemList,
				R.layout.messages_cell, new String[] { "tv_title",
						"tv_content", "tv_time","img_logo"}, new int[] {
						R.id.tv_title, R.id.tv_content,
						R.id.tv_time,  R.id.img_logo });
			

		note_listView.setAdapter(note_listItemAdapter);
		note_listItemAdapter.notifyDataSetChanged();
		
		
	}
			
		
	
	
	/**
	 * The adapter reads this same list, so rows added after setAdapter need notifyDataSetChanged
	 * to appear.
	 */
	public void addItem(String tv_title, String tv_content,String tv_time,int img_logo,String content_url) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("tv_title", tv_title);
		map.put("tv_content", tv_content);
		map.put("tv_time", tv_time);
		map.put("img_logo", img_logo);
		map.put("content_url", content_url);
		
		
		note_itemList.add(map);
	}

	
	
	public class ButtomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			Log.e("ButtomOnClickListener", "id:" + String.valueOf(v.getId()));

			switch (v.getId()) {
			case R.id.button_back_page_alarm:
				setResult(RESULT_FIRST_USER);
				finish();
				break;

			}

		}

	}
	
	public class userlistOnItemListener implements
	AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
    		long arg3) {
    	
    Intent intent =new Intent();
    
    // arg2 is the row position and is used directly as an index into note_itemList, as no header
    // views are added to the list.
    intent.putExtra("url", note_itemList.get(arg2).get("content_url").toString());
    intent.putExtra("title", note_itemList.get(arg2).get("tv_title").toString());
    intent.setClass(PageSystemMassageListActivity.this, ShowNewsActivity.class);
    startActivityForResult(intent, 60);
    	
    	
    }
}




	/**
	 * Both scroll callbacks are required by the interface and do nothing.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

}
