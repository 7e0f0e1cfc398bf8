/*
 * Remote engine start and stop page for one device. A Timer fires after 0.5 s and then every 10 s,
 * posting message 100 to handler. handler then sends an HttpThread request with code 59, and the
 * reply is parsed into app.mcarStatusObject and shown. A "HeartBeatHandle" broadcast also
 * refreshes the status label. The start and stop buttons pass 4 with the seek-bar minutes, or 5,
 * to LoadingView unless it reports it is busy. The tab view and back button close the page with a
 * result code. onDestroy stops LoadingView, the timer and the receiver.
 */
package com.example.sunstar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sunstar.carviewcontroller.LoadingView;
import com.example.sunstar.carviewcontroller.TabView;
import com.example.sunstar.tool.copy.HttpThread;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PageRemoteCarViewActivity extends Activity {
	Context context = this;
	private ImageButton button_back_page_alarm;
	String imei;
	
	private RelativeLayout buttonstart;
	private RelativeLayout buttonstop;
	private TextView textStatus;
	private TextView texttime;
	private SeekBar seekBar;
	private LoadingView mLoadingView;
	private TabView mTabView;
	
	private Timer timer;
	private TimerTask task;
	
	/**
	 * The engine state shown on this page is read from app.mcarStatusObject.
	 */
	private MapApplication app;
	/**
	 * Created with the activity, registered at the end of onCreate and unregistered in onDestroy.
	 * Unregistering a receiver that was never registered throws, so the two calls must stay
	 * paired.
	 */
	private MyIndipendentReceiver myIndipendentReceiver = new MyIndipendentReceiver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_remotecarview);
		app = (MapApplication) getApplication();
		button_back_page_alarm = (ImageButton) findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());

		textStatus = (TextView) findViewById(R.id.textStatus);
		texttime = (TextView) findViewById(R.id.texttime);
		mLoadingView = (LoadingView) findViewById(R.id.mloadingview);
		buttonstart = (RelativeLayout) findViewById(R.id.buttonstart);
		buttonstart.setOnClickListener(new ButtomOnClickListener());
		buttonstop = (RelativeLayout) findViewById(R.id.buttonstop);
		buttonstop.setOnClickListener(new ButtomOnClickListener());
		// Runs before imei is read and before any request, so it shows whatever status the
		// application object already holds.
		UpdateCarStatusShow();
		
		inittabview();
		
		Intent intent = getIntent();
		imei = intent.getExtras().getString("imei");
		
		startTimerTask();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.sunstar.HeartBeatHandle");
		registerReceiver(myIndipendentReceiver, intentFilter);
	}
	
	//选项卡
	private void inittabview(){
		mTabView = (TabView) findViewById(R.id.mtabview);
		mTabView.setCustomCallBack(new TabView.CustomCallBack() {
			@Override
			public void onclick(int mposition) {
				// The tapped tab position is returned as the result code, and the page closes.
				setResult(mposition);
				finish();
			}
		});
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
				// 开始拖动
			}
			

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The display adds 10 to the progress: 0 shows 10 minutes and 20 shows 30. The
				// start button applies the same offset.
				texttime.setText(String.valueOf(progress + 10)+"分钟");
				
			}
		});
	}
	

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 网络通讯异常
				Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT)
						.show();
				break;
			case 59:
				// Each code-59 reply overwrites the shared status object before the label is
				// refreshed.
				app.mcarStatusObject.setDadaWith(msg.obj.toString(),context);
				UpdateCarStatusShow();
				break;
			case 100:
				// The Timer thread only posts 100, so the request itself is started from the main
				// thread.
				sendCMD59();//定时开始
				break;
			}

		}
	};
	
	public class ButtomOnClickListener implements View.OnClickListener{
		 @Override
		 public void onClick(View v) {
		    
				Log.e("ButtomOnClickListener", "id:" + String.valueOf(v.getId()));
				
				switch (v.getId()) {
				case R.id.button_back_page_alarm:
					PageRemoteCarViewActivity.this.setResult(1);
					finish();
					break;
				case R.id.buttonstart:
					// Clicks are ignored while getloadstustus() is true. mtime uses the same +10
					// offset as the label, so progress 5 sends "15".
					if (!mLoadingView.getloadstustus()) {
						String mtime = String.valueOf(seekBar.getProgress() + 10);// 得到分钟
						mLoadingView.setShowWithCMD(4, mtime, imei);
					}
					break;
				case R.id.buttonstop:
					if (!mLoadingView.getloadstustus()) {
						mLoadingView.setShowWithCMD(5, null, imei);
					}
					break;
				default:
					break;
				}
		 }
	  }
	
	
	protected void onDestroy() {
		 super.onDestroy();
		 // LoadingView is stopped first, then the timer, then the receiver is removed.
		 mLoadingView.stopallaction();
		 //关闭定时器
		 cleanSendTimerTask();
		 unregisterReceiver(myIndipendentReceiver);
	 };
	 
		/*
		 * 清除定时器
		 */
		private void cleanSendTimerTask() {
			// Both references are cancelled and cleared, so calling this again, or from
			// startTimerTask, does nothing harmful.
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
		
		private void UpdateCarStatusShow(){
			// A carEngine of 0 shows "not started", and any other value shows "started".
			textStatus.setText(app.mcarStatusObject.carEngine == 0 ? "未启动" : "已启动");
		}
		
		private void startTimerTask() {
			// Any earlier timer is cleared first, so at most one polling timer runs.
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
			// The first run is after 500 ms and then every 10000 ms, on the Timer's own thread,
			// which is why the work is passed to handler.
			timer.schedule(task, 500, 10000);  
		}
		
		private void sendCMD59(){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("imei", imei);
			HttpThread httpThread = new HttpThread(params,handler,59);
			httpThread.start_http();			
		}
		
		private class MyIndipendentReceiver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				// Refreshes the label from the application object without sending a request.
				UpdateCarStatusShow();
			}
			
		}

	}
