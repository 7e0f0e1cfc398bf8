/*
 * A screen shows the vehicle's lock, door, window and trunk state over a scaled car picture and
 * sends commands to the vehicle. The state is read from app.mcarStatusObject. The view is redrawn
 * on create, on each "com.example.sunstar.HeartBeatHandle" broadcast, and on each polling reply.
 * Polling works like this: a Timer posts what=100 after 500 ms and then every 10 s, and the
 * handler sends command 59 with the IMEI through HttpThread; a reply (what=59) is parsed with
 * setDadaWith before the view is redrawn. Taps and confirmed long presses pass command codes 1, 2,
 * 6 or 7 to LoadingView, whose callback restarts polling; onDestroy stops LoadingView, the timer
 * and the receiver.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sunstar.carviewcontroller.LoadingView;
import com.example.sunstar.carviewcontroller.TabView;
import com.example.sunstar.tool.copy.HttpThread;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PageCarDoorViewActivity extends Activity {
	Context context=this;
	private MapApplication app;
	private LoadingView mLoadingView;
	private ImageButton button_back_page_alarm;
	private RelativeLayout buttonstart;
	private RelativeLayout buttonstop;
	private TabView mTabView ;
	String imei;
	private TextView textStatus;
	private TextView textwidow;
	private TextView texttrunk;
	private RelativeLayout carmainviewbg;
	private RelativeLayout carbackview;
	private RelativeLayout carwindowview;
	private RelativeLayout cardoorview;
	private Timer timer; // 定时
	private TimerTask task; 
	/**
	 * Lets the layout scaling run only once, on the first window focus, because view sizes are
	 * still zero before the first layout pass.
	 */
	private Boolean isFisrtLoad;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_cardoorview);
		app=(MapApplication)getApplication();
		isFisrtLoad=true;
		button_back_page_alarm=(ImageButton)findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());	
		textStatus=(TextView)findViewById(R.id.textStatus);
		texttrunk=(TextView)findViewById(R.id.texttrunk);
		textwidow=(TextView)findViewById(R.id.textwidow);
		mLoadingView=(LoadingView)findViewById(R.id.mloadingview);
		buttonstart=(RelativeLayout)findViewById(R.id.buttonstart);
		buttonstart.setOnClickListener(new ButtomOnClickListener());
		buttonstop=(RelativeLayout)findViewById(R.id.buttonstop);
		buttonstop.setOnClickListener(new ButtomOnClickListener());				
		carmainviewbg=(RelativeLayout)findViewById(R.id.carmainviewbg);
		carbackview=(RelativeLayout)findViewById(R.id.carbackview);
		carwindowview=(RelativeLayout)findViewById(R.id.carwindowview);
		cardoorview=(RelativeLayout)findViewById(R.id.cardoorview);
		buttonstart.setOnLongClickListener(new ButtomOnLngClickListener());		
		buttonstop.setOnLongClickListener(new ButtomOnLngClickListener());
		// UpdateCarStatusShow only reads app.mcarStatusObject, so it can run before the IMEI is
		// read.
		UpdateCarStatusShow();
		inittabview();
		Intent intents = getIntent();  
		imei=intents.getExtras().getString("imei");
		// Polling starts here; the LoadingView callback below calls startTimerTask again, which
		// cancels the old timer and schedules a new one with a fresh 500 ms delay.
		startTimerTask();	
		mLoadingView.setCustomCallBack(new LoadingView.LoadingViewCallBack() {
			@Override
			public void onclick(int mposition) {
				//重新启动timer	
				startTimerTask();
			}
		});	
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.sunstar.HeartBeatHandle");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(myIndipendentReceiver,intentFilter);		
	}
	@Override  
    public void onWindowFocusChanged(boolean hasFocus){  
        super.onWindowFocusChanged(hasFocus);  
        // Focus can change many times, for example when a dialog opens, so the flag limits scaling
        // to the first time.
        if(hasFocus && isFisrtLoad){   
        	initCarMainViewbg();
        	isFisrtLoad=false;
        }  
	}
	// 按 944x1088 的比例适配车辆背景及各部件视图
	private void initCarMainViewbg()
	{
		// Example of a tall container: width 944 and height 1288 gives 1288*944 > 944*1088, so the
		// height becomes 944*1088/944 = 1088 with a margin of (1288-1088)/2 = 100 at top and
		// bottom. With width 1144 and height 1088, the else branch gives a width of 944 and
		// margins of 100 left and right.
		int mheight=carmainviewbg.getHeight();
		int mweight=carmainviewbg.getWidth();
		Log.e("initCarMainViewbg", "mheight="+String.valueOf(mheight)+"||mweight="+String.valueOf(mweight));					
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) carmainviewbg.getLayoutParams();
		int mmargin;
		int mh;
		if(mheight*944>mweight*1088)
		{
			int mw=mweight;
			mh=(mw*1088)/944;			
			mmargin=(mheight-mh)/2;
			layout.setMargins(0, mmargin, 0, mmargin);
		}
		else
		{
			mh=mheight;
			int mw=(mh*944)/1088;
			mmargin=(mweight-mw)/2;
			layout.setMargins(mmargin, 0, mmargin, 0);
		}
		carmainviewbg.setLayoutParams(layout);
		// The three parts form stacked bands of the scaled height. With mh=1088, the door covers
		// 389 to 701, the window 701 to 944, and the trunk 944 to 1088, reaching the bottom.
		autoinitparam((mh*944)/1088, (mh*144)/1088, carbackview, mh);
		autoinitparam((mh*701)/1088, (mh*243)/1088, carwindowview, mh);
		autoinitparam((mh*389)/1088, (mh*312)/1088, cardoorview, mh);					
	}
	/**
	 * Sets the view's height to mtheh with top margin my and bottom margin mh-my-mtheh, so top
	 * margin, height and bottom margin add up to mh.
	 */
	private void autoinitparam(int my,int mtheh,RelativeLayout mview,int mh)
	{
		RelativeLayout.LayoutParams layoutback = (RelativeLayout.LayoutParams) mview.getLayoutParams();				
		layoutback.height= mtheh;	
		layoutback.setMargins(0, my, 0, mh-my-mtheh);						
		mview.setLayoutParams(layoutback);	
	}
	private void inittabview()
	{
		mTabView=(TabView)findViewById(R.id.mtabview);
		mTabView.setCustomCallBack(new TabView.CustomCallBack() {
			@Override
			public void onclick(int mposition) {
				// The selected tab position becomes the result code returned to the caller.
				setResult(mposition);		  	 	  
				finish();				
			}
		});		
	}
	private MyIndipendentReceiver myIndipendentReceiver = new MyIndipendentReceiver();
	private class MyIndipendentReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	      Log.i("MyIndipendentRvcOne", "开始刷新");
	      UpdateCarStatusShow();
	    }
	}	
	private void UpdateCarStatusShow()
	{
		// robberDefense 0 shows "unlocked" and any other value shows "locked"; a nonzero carDoor,
		// carWindow or trunk shows the matching overlay.
		if(app.mcarStatusObject.robberDefense==0)
		{
			textStatus.setText("未锁定");
		}
		else
		{
			textStatus.setText("已锁定");
		}
		setcardoor(app.mcarStatusObject.carDoor!=0);
		setwindow(app.mcarStatusObject.carWindow!=0);		
		setback(app.mcarStatusObject.trunk!=0);
	}
	@Override
	protected void onDestroy() {
		 super.onDestroy();
		 mLoadingView.stopallaction();
		 cleanSendTimerTask();
		 unregisterReceiver(myIndipendentReceiver); 
	}	
	/**
	 * Does nothing when no timer is scheduled, so startTimerTask can always call it first.
	 */
	private void cleanSendTimerTask() {
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	private void startTimerTask() {
		// Clearing first keeps a single polling timer alive when the LoadingView callback restarts
		// polling.
		cleanSendTimerTask();
		timer = new Timer();
		Log.d("startTimerTask", "startTimerTaskt");		
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 100;
				handler.sendMessage(message);
			}
		};
		// The first poll runs after 500 ms and later ones every 10000 ms; the task only posts
		// what=100, so the HTTP request is started from the handler's thread.
		timer.schedule(task, 500, 10000);
	}
	private void sendCMD59() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("imei", imei);
		// HttpThread gets the handler and code 59; the handler treats what=59 as the reply in
		// msg.obj and what=0 as a timeout.
		HttpThread httpthread = new HttpThread(params, handler, 59);
		httpthread.start_http();
	}	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100: {
				sendCMD59();
			}
			break;				
			case 0: {
				//超时
				Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT).show();
			}
			break;			
			case  59:
			{
				Log.e("handler", "msg.what="+msg.what+" msg.obj"+msg.obj);
				// The reply text is parsed into the shared status object, which the broadcast
				// receiver also reads, and then the view is redrawn.
				app.mcarStatusObject.setDadaWith(msg.obj.toString(), context);
				UpdateCarStatusShow();
			}
			break;
			}
		}
	};
	public class ButtomOnClickListener implements View.OnClickListener {
			public void onClick(View v) {
				Log.e("ButtomOnClickListener", "id:"+String.valueOf(v.getId()));
				switch(v.getId())
				{
					case R.id.button_back_page_alarm:
					{
		 				 setResult(1);
			  	 	  
			             finish(); 	
					}	
					break;						
					case R.id.buttonstart:
					{
					  // While LoadingView reports a command in progress, taps are ignored, so only
					  // one command runs at a time.
					  if(!mLoadingView.getloadstustus())
					  {
					  	// buttonstart sends code 1 and buttonstop sends code 2, both with a null
					  	// second argument and the IMEI.
					  	mLoadingView.setShowWithCMD(1,null,imei);
					  }					
					}
					break;						
					case R.id.buttonstop:
					{	
					  if(!mLoadingView.getloadstustus())
					  {				
					  	mLoadingView.setShowWithCMD(2,null,imei);	
					  }						
					}
					break;							
				}
			}
	}	
	/**
	 * Returning true consumes the long press, so the click listener on the same button does not
	 * also send code 1 or 2.
	 */
	public class ButtomOnLngClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			switch(v.getId())
			{				
				//升窗
				case R.id.buttonstart:
				{
					show_winup_dailog();
				}
				break;				
				//降窗
				case R.id.buttonstop:
				{	
					show_windown_dailog();				
				}
				break;						
			}	
			return true;
		}
	}	
	private void setcardoor(Boolean mstatus)
	{
        // An open part shows its overlay; a closed part hides it with GONE.
        if(mstatus==true)
        {
        	cardoorview.setVisibility(View.VISIBLE);
        }
        else
        {
        	cardoorview.setVisibility(View.GONE);
        }		
	}
	private void setwindow(Boolean mstatus)
	{
        if(mstatus==true)
        {
        	carwindowview.setVisibility(View.VISIBLE);
        	textwidow.setText("车窗已打开");
        }
        else
        {
        	carwindowview.setVisibility(View.GONE);
        	textwidow.setText("车窗已关闭");
        }		
	}		
	private void setback(Boolean mstatus)
	{
        if(mstatus==true)
        {
        	carbackview.setVisibility(View.VISIBLE);
        	texttrunk.setText("后备箱已打开");
        }
        else
        {
        	carbackview.setVisibility(View.GONE);
        	texttrunk.setText("后备箱已关闭");
        }		
	}
	/**
	 * Opened by a long press on buttonstart; confirming sends code 6 unless LoadingView is already
	 * busy.
	 */
	public void show_winup_dailog() {	 
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("升窗");
		alert.setMessage("是否下发升窗指令?");
		alert.setNegativeButton("确定",new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				  if(!mLoadingView.getloadstustus())
				  {				  
				  	mLoadingView.setShowWithCMD(6, null,imei);
				  }									  			  
			  }
		}).setPositiveButton("取消", new DialogInterface.OnClickListener() {					
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			}).create();
		alert.show();
	}	
	/**
	 * Opened by a long press on buttonstop; confirming sends code 7 unless LoadingView is already
	 * busy.
	 */
	public void show_windown_dailog() {	 
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("降窗");
		alert.setMessage("是否下发降窗指令?");
		alert.setNegativeButton("确定",new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				  if(!mLoadingView.getloadstustus())
				  {				  
				  	mLoadingView.setShowWithCMD(7, null,imei);
				  }									  			  
			  }
		}).setPositiveButton("取消", new DialogInterface.OnClickListener() {					
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			}).create();
		alert.show();
	}	
}
