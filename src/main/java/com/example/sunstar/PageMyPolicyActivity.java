/*
 * Shows the policy list for the device named by the "imei" intent extra. onCreate adds one fixed
 * entry through addItem and binds note_itemList to a SimpleAdapter, and addItem turns a state code
 * into a badge, a status label and a description. Tapping a row reads its stored state and logs
 * which case it matched. http_send and handler share one loading bar in the same way: the bar
 * appears when a request starts and handler closes it on any reply.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.sunstar.tool.copy.HttpThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：我的保单Activity
 */
public class PageMyPolicyActivity extends Activity {
	Context context=this;
	/**
	 * Single loading bar shared by requests; created only when none is showing.
	 */
	ProgressDialog GPSLoadingBar;

	ImageButton button_back_page_alarm;
	ImageButton button_mode_page_alarm;
	TextView tv_title;
	
	/**
	 * Taken from the starting intent.
	 */
	private String imei;
	/** 定义一个listView */
	private ArrayList<HashMap<String, Object>> note_itemList;      //用来装载数据源的列表
	private SimpleAdapter note_listItemAdapter;                    //用来适配数据的适配器
	private ListView note_listView;
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.page_note_center);
    
    button_back_page_alarm=(ImageButton)findViewById(R.id.button_back_page_alarm);
    button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
    
    button_mode_page_alarm=(ImageButton) findViewById(R.id.button_mode_page_alarm);
    button_mode_page_alarm.setOnClickListener(new ButtomOnClickListener());
    
    tv_title=(TextView)findViewById(R.id.textView01);
    // The title is set in code because the layout is shared with another page.
    tv_title.setText("我的保单");
    
	Intent intents=getIntent();
	// The starting intent must carry extras with an "imei" string.
	imei=intents.getExtras().getString("imei");
	

	note_itemList = new ArrayList<HashMap<String, Object>>();      //用来装载数据源的列表
    
    note_listView = (ListView) findViewById(R.id.notelistView); 
    
    //添加点击
    note_listView.setOnItemClickListener(new userlistOnItemListener());

    // A single fixed entry with state 1, so it shows the red badge and the pending label.
    addItem(1, "A01", "002");
    
    // Each from-key has a view id of the same name; int_state stays in the row only for the click
    // listener to read.
    note_listItemAdapter = new SimpleAdapter(context,
    		note_itemList,            //数据源
    		R.layout.my_policy_list_item,            //ListItem的XML实现
        new String[] {"img_state_bg", "tv_state","tv_baodanhao","tv_liushuihao","tv_content"},
        new int[] {R.id.img_state_bg, R.id.tv_state, R.id.tv_baodanhao,R.id.tv_liushuihao,R.id.tv_content}
    );
    note_listView.setAdapter(note_listItemAdapter);
    note_listItemAdapter.notifyDataSetChanged();
  }
      
	

	
		
	/**
	 * 返回按钮 ButtomOnClickListener
	 *
	 */
	public class ButtomOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:"+String.valueOf(v.getId()));
			switch (v.getId()) {
			case R.id.button_back_page_alarm:
				// Result code 1 tells the caller the user pressed back.
				setResult(1);
				finish();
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
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("handler", "msg.what="+msg.what+" msg.obj"+msg.obj);
			switch (msg.what) {
			
			default:
				break;
			}
			// Every reply closes the bar, whatever its id.
			if (GPSLoadingBar != null && GPSLoadingBar.isShowing()){
				GPSLoadingBar.dismiss();
			}
		}		
	};
	
	//http发送	
	private void http_send(Map params2,int xieyi_id){
		HttpThread httpthread =new HttpThread(params2, handler,xieyi_id);
		httpthread.start_http();

        if (GPSLoadingBar != null && GPSLoadingBar.isShowing())
        {}
        else
        {
            GPSLoadingBar = ProgressDialog.show(context, "", "Loading...");
            GPSLoadingBar.setCancelable(false);
            
            GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    // Back still closes the bar even though it is non-cancelable; returning false
                    // leaves the key unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                    	if (GPSLoadingBar.isShowing() == true)
                    	{
                    		GPSLoadingBar.dismiss();
                    	}
                    }
                    return false;
                }
            });
        }
	}
	
	/** 
	 * 添加一条保单
	 * @param int_state
	 * @param tv_baodanhao
	 * @param tv_liushuihao
	 */
	public void addItem(int int_state,String tv_baodanhao,String tv_liushuihao) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("int_state", int_state);
		map.put("tv_baodanhao", tv_baodanhao);
		map.put("tv_liushuihao", tv_liushuihao);
		// States 1 and 0 both show a red badge with the pending label and differ only in the
		// description; any other value shows a blue badge with the approved label.
		if(int_state==1)
		{
			map.put("img_state_bg", R.drawable.ovl_red);
			map.put("tv_state", "待审核");
			map.put("tv_content", "未绑定设备");
		}
		else if(int_state==0)
		{
			map.put("img_state_bg", R.drawable.ovl_red);
			map.put("tv_state", "待审核");
			map.put("tv_content", "该设备未绑定盗抢险服务");
		}else{
			map.put("img_state_bg", R.drawable.ovl_blue);
			map.put("tv_state", "审核通过");
			map.put("tv_content", " 已绑定设备");
		}
		
		note_itemList.add(map);
	}
	
	/** 
	 * 列表点击
	 */
	public class userlistOnItemListener implements AdapterView.OnItemClickListener{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position in note_itemList, and int_state is read back
				// as its decimal string.
				String memo=note_itemList.get(arg2).get("int_state").toString();	
				// contains matches any state whose digits include a 1, e.g. 1, 10 or 21, while 0
				// or 2 take the other branch.
				if(memo.contains("1")){
					Log.e("userlistOnItemListener", "流水单号002");
				}else
				{
					Log.e("userlistOnItemListener", "其他情况");
				}
			}
	      }

}
