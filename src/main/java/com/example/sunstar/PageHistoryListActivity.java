/*
 * Plays back a device's recorded track on a Baidu map. onCreate reads the device id and a start
 * position from the intent, then either fetches a time range at once or asks the user to pick one.
 * HttpThread replies to handler: code 34 carries one page of points, and further pages are
 * requested until the last one arrives. Each point is appended to mListDatas and History_itemList
 * at the same index, and initData then draws the polyline and marker. A Timer advances num and the
 * seek bar every CurTime ms, and the seek bar listener moves the marker until the last index posts
 * 250 to stop.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.sunstar.service.Constant;
import com.example.sunstar.tool.copy.HttpThread;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageHistoryListActivity extends Activity
{
	/**
	 * Kept so anonymous listeners and the handler can build toasts and dialogs without qualifying
	 * the outer instance.
	 */
	Context context = this;
	TextView tv_note;
	TextView tv_time_show;
	TextView tv_time_show_end;
	
	Button button_start_or_pause;
	/**
	 * True while playback counts as running; it picks which icon the play button shows and whether
	 * the button pauses or starts.
	 */
	boolean is_showing = false;
	protected boolean isActivitypass = false;
	/**
	 * Progress dialog for an in-flight request; close_dailog dismisses it when a response, error
	 * or empty result arrives.
	 */
	ProgressDialog GPSLoadingBar;
	ImageButton button_update_page_alarm;
	ImageButton button_update_page_alarm2;
	ImageButton button_back_page_alarm;
	ImageButton button_mode_page_alarm;
	SeekBar seekbar;
	MapView mMapView = null;
	BaiduMap mBaiduMap = null;
	
	LinearLayout zhidinyi;
	String dateset;
	
	/**
	 * Current playback index, shared by the timer task and the seek bar listener; -1 before the
	 * first tick so the first increment lands on point 0.
	 */
	int num = -1;
	
	private ListView notelistView;
	/**
	 * One row per point with keys speed, course, stsTime, lalo and type, kept at the same index as
	 * mListDatas so the seek bar position addresses both.
	 */
	private ArrayList<HashMap<String, Object>> History_itemList;
	/**
	 * Total point count from the first page's size field; addItemtonum uses it as the upper bound
	 * for inserts.
	 */
	private int listsize;
	private SimpleAdapter note_listItemAdapter;
	private TimerTask mSendTimerTask = null;
	private Timer timer;
	
	/**
	 * Timer period in milliseconds. Being static, the chosen speed carries over to later instances
	 * in the same process; Constant maps it to and from the speed dialog's index.
	 */
	static int CurTime = 125;
	private RelativeLayout listlay;
	private Marker changeMarker;
	/**
	 * Lets the timer keep running while skipping ticks, so a pause keeps num and resuming
	 * continues from the same point.
	 */
	protected boolean isPause = false;
	/**
	 * Track points in server order; null until a response is parsed and again after cleanMark.
	 */
	List<LatLng> mListDatas;
	private Overlay myOverlay;
	private double lat = 33.788948;
	private double lng = 120.257707;
	
	/**
	 * Page count reported by the server. 0 means a new query has just started, which tells the
	 * handler to allocate fresh lists on the first page.
	 */
	private int pagesize;
	/**
	 * Number of the last page received, compared with pagesize to decide whether to request
	 * another.
	 */
	private int pageno;
	/**
	 * Point count captured when playback starts; reaching index size - 1 ends playback.
	 */
	private int size;
	
	/**
	 * Start-date field of the range dialog; shijian is the end-date field.
	 */
	private EditText riqi;
	private EditText shijian;
	
	String imei;
	/**
	 * Query bounds sent to the server, reused when fetching later pages so every page covers the
	 * same range.
	 */
	String starttime;
	String endtime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_history_list);
		button_back_page_alarm = (ImageButton) findViewById(R.id.button_back_page_alarm);
		button_mode_page_alarm = (ImageButton) findViewById(R.id.button_mode_page_alarm);
		button_update_page_alarm = (ImageButton) findViewById(R.id.button_update_page_alarm1);
		button_update_page_alarm2 = (ImageButton) findViewById(R.id.button_update_page_alarm2);
		button_update_page_alarm2.setOnClickListener(new ButtomOnClickListener());
		button_mode_page_alarm.setOnClickListener(new ButtomOnClickListener());
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		button_update_page_alarm.setOnClickListener(new ButtomOnClickListener());
		button_start_or_pause = (Button) findViewById(R.id.button5);
		button_start_or_pause.setOnClickListener(new ButtomOnClickListener());
		
		tv_time_show = (TextView) findViewById(R.id.textView01);
		tv_time_show_end = (TextView) findViewById(R.id.textView1);
		
		listlay = (RelativeLayout) findViewById(R.id.listlay);
		listlay.setVisibility(View.GONE);
		
		tv_note = (TextView) findViewById(R.id.tv_note);
		Intent intents = getIntent();
		Bundle bundle1 = intents.getExtras();
		// getExtras must return a bundle with imei, so this activity has to be started with
		// extras.
		imei = bundle1.getString("imei");
		
		notelistView = (ListView) findViewById(R.id.notelistView);
		notelistView.setOnItemClickListener(new userlistOnItemListener());
		tv_note.setText(imei);
		seekbar = (SeekBar) findViewById(R.id.seekBar1);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}
			
			// Fires for timer ticks and for user drags alike. progress is used directly as an
			// index into mListDatas and History_itemList, so both must be loaded and the same
			// length; before a track is drawn a drag does nothing.
			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser)
			{
				if (mListDatas == null || changeMarker == null)
				{
					return;
				}
				// //// 增加进度条判断是否到最后
				
				num = progress;
				LatLng latlng = mListDatas.get(num);
				changeMarker.setPosition(latlng);
				
				check_if_out_of_mapview(latlng);
				
				tv_note.setText("速度:"
						+ History_itemList.get(num).get("speed")
						+ "km/h  时间:"
						+ History_itemList.get(num).get("stsTime")
						+ " ");
				
				if (progress == size - 1)
				{
					Message msg = new Message();
					msg.what = 250;
					msg.obj = "";
					handler.sendMessage(msg);
				}
				
			}
		});
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		seekbar.setEnabled(true);
		// Centres the map on the passed position before any track exists; getDouble yields 0.0 for
		// a missing key.
		double ila = bundle1.getDouble("la");
		double ilo = bundle1.getDouble("lo");
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(ila, ilo), 15);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		// With the YCKC extra the range comes from the intent and page 1 is requested at once;
		// otherwise the user picks the range in a dialog.
		Boolean isYCKCcall = bundle1.getBoolean("YCKC", false);
		if (isYCKCcall)
		{
			starttime = bundle1.getString("starttime");
			endtime = bundle1.getString("endtime");
			http_get_history_guiji_list_for_pageno(imei, starttime, endtime, 1, true);
		}
		else
		{
			show_select_time_dialog();
		}
		
		// The request above completes through handler on the main thread, so these resets run
		// before any response is processed.
		pageno = 0;
		listsize = 0;
		is_stop = false;
	}
	
	/**
	 * Dispatches every toolbar button by view id; back returns result code 1 to the caller before
	 * finishing.
	 */
	public class ButtomOnClickListener implements android.view.View.OnClickListener
	{
		
		@Override
		public void onClick(View v)
		{
			Log.e("ButtomOnClickListener", "id:" + String.valueOf(v.getId()));
			switch (v.getId())
			{
			case R.id.button_back_page_alarm:
			{
				setResult(1);
				finish();
				break;
			}
			case R.id.button5:
			{
				button_start_or_pause_click();
				break;
			}
			case R.id.button_mode_page_alarm:
			{
				show_select_time_dialog();
				break;
			}
			case R.id.button_update_page_alarm1:
			{
				show_speed_select_dialog();
				break;
			}
			case R.id.button_update_page_alarm2:
			{
				clicklistbutton();
				break;
			}
			}
			
		}
	}
	
	// 换状态
	private void button_start_or_pause_click()
	{
		if (is_showing)
		{
			pause_click();
		}
		else
		{
			start_click();
		}
		if (timer == null)
		{
			show_history_list_start();
		}
	}
	
	/**
	 * Opening the point list pauses playback first, so the marker stays put while the user picks a
	 * row.
	 */
	private void clicklistbutton()
	{
		if (listlay.getVisibility() == View.VISIBLE)
		{
			listlay.setVisibility(View.GONE);
		}
		else
		{
			if (is_showing)
			{
				pause_click();
			}
			listlay.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Clearing isPause lets an existing timer resume ticking from the current num.
	 */
	private void start_click()
	{
		button_start_or_pause.setBackgroundResource(R.drawable.stop_icon);
		is_showing = true;
		isPause = false;
	}
	
	/**
	 * isPause is only set when a timer exists; without one nothing is ticking and only the flag
	 * and icon change.
	 */
	private void pause_click()
	{
		button_start_or_pause.setBackgroundResource(R.drawable.start_icon);
		is_showing = false;
		if (timer != null)
		{
			isPause = true;
		}
	}
	
	/**
	 * Cancelling the timer sets it to null, which makes the next play press restart playback from
	 * the first point.
	 */
	private void stop_history()
	{
		button_start_or_pause.setBackgroundResource(R.drawable.start_icon);
		is_showing = false;
		isPause = false;
		cleanSendTimerTask();
	}
	
	/**
	 * Max is the last index, so each progress value from 0 to size - 1 is directly a list index.
	 */
	private void seekbar_init(int size)
	{
		seekbar.setProgress(0);
		seekbar.setMax(size);
	}
	
	/**
	 * Any previous timer is cancelled first, which also discards its task, so a fresh task is
	 * built with the current CurTime. num is not reset here, so a speed change mid-playback
	 * continues at the same point. Example with size 3 and num -1: ticks set num to 0, 1 and 2;
	 * the third reaches size - 1 and posts 250.
	 */
	private void init_timetask()
	{
		if (timer != null)
		{
			cleanSendTimerTask();
		}
		timer = new Timer();
		if (mSendTimerTask == null)
		{
			mSendTimerTask = new TimerTask() {
				
				@Override
				public synchronized void run()
				{
					// Runs on the Timer's own thread; the stop request is posted through handler
					// so stop_history runs on the main thread.
					if (!isPause)
					{
						num++;
						if (num >= size - 1)
						{
							Message msg = new Message();
							msg.what = 250;
							msg.obj = "";
							handler.sendMessage(msg);
						}
						// 要执行的操作
						seekbar.setProgress(num);
					}
				}
			};
		}
		if (timer != null && mSendTimerTask != null)
		{
			timer.schedule(mSendTimerTask, 0, CurTime);
		}
	}
	
	/**
	 * With no points it stops, tells the user there is no track for the period and dismisses any
	 * loading dialog; otherwise it rewinds num and starts ticking at once.
	 */
	private void show_history_list_start()
	{
		size = mListDatas == null ? 0 : mListDatas.size();
		if (size == 0)
		{
			stop_history();
			Toast.makeText(context, "该时段无轨迹数据", Toast.LENGTH_SHORT).show();
			close_dailog();
		}
		else
		{
			seekbar_init(size - 1);
			num = -1;
			is_showing = true;
			init_timetask();
		}
		
	}
	
	/**
	 * Nulls both references so later null checks in init_timetask and button_start_or_pause_click
	 * see playback as stopped.
	 */
	private void cleanSendTimerTask()
	{
		if (mSendTimerTask != null)
		{
			mSendTimerTask.cancel();
			mSendTimerTask = null;
		}
		if (timer != null)
		{
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	/**
	 * Removes the marker and polyline from the map and drops both point lists, so the seek bar
	 * listener ignores changes until a new track is drawn.
	 */
	private void cleanMark()
	{
		if (changeMarker != null)
		{
			changeMarker.remove();
			changeMarker = null;
		}
		if (myOverlay != null)
		{
			myOverlay.remove();
			myOverlay = null;
		}
		if (History_itemList != null)
		{
			History_itemList.clear();
			History_itemList = null;
		}
		if (mListDatas != null)
		{
			mListDatas.clear();
			mListDatas = null;
		}
		
	}
	
	/**
	 * Needs mListDatas non-empty with History_itemList of equal length. When a single point is
	 * duplicated the same row map is added twice, so both rows share one instance.
	 */
	private void initData()
	{
		LatLng latlng = mListDatas.get(0);
		// 只有一个点时复制一份，保证轨迹至少有两个点
		if (mListDatas.size() == 1)
		{
			HashMap<String, Object> map = History_itemList.get(0);
			
			History_itemList.add(map);
			mListDatas.add(latlng);
		}
		
		// Each row shows the coordinate pair, timestamp and location type; row position equals
		// point index because the adapter wraps History_itemList itself.
		note_listItemAdapter = new SimpleAdapter(context, History_itemList, R.layout.history_list_item,
				new String[] { "lalo", "stsTime", "type" }, new int[] { R.id.note_imei,
						R.id.note_content, R.id.note_time });
		notelistView.setAdapter(note_listItemAdapter);
		
		note_listItemAdapter.notifyDataSetChanged();
		
		BitmapDescriptor icon_man = BitmapDescriptorFactory.fromResource(R.drawable.ball);
		MarkerOptions option = new MarkerOptions().position(latlng).anchor(0.5f, 0.5f).anchor(100, 100).icon(icon_man);
		// The marker starts on the first point; the seek bar listener later moves it by index.
		changeMarker = (Marker) mBaiduMap.addOverlay(option);
		
		// 5-pixel opaque green line through every point in order.
		OverlayOptions ooPolyline = new PolylineOptions().width(5).color(0xFF00FF22).points(mListDatas);
		myOverlay = mBaiduMap.addOverlay(ooPolyline);
		
		MapStatus mMapStatus = new MapStatus.Builder().target(latlng).zoom(15).build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		// 改变地图状态
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		
		// Labels show the first and last timestamps; after a single-point duplication both read
		// the same time.
		tv_time_show.setText(History_itemList.get(0).get("stsTime").toString());
		tv_time_show_end.setText(History_itemList.get(mListDatas.size() - 1).get("stsTime").toString());
		// 一秒后自动开始播放
		new Thread(new Runnable() {
			
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 66;
				msg.obj = "";
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Runs on the main thread and multiplexes codes: 66 auto-start, 0 communication failure, 7
	 * single-response track, 250 end of playback, 34 one page of a paged track.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 66:
			{
				button_start_or_pause_click();
				break;
			}
			case 0:
			{
				
				Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT).show();
				close_dailog();
				break;
			}
			
			// The previous track is cleared before parsing; an empty ret array leaves both lists
			// empty and nothing drawn.
			case 7:
			{
				close_dailog();
				stop_history();
				cleanMark();
				mListDatas = new ArrayList<LatLng>();
				History_itemList = new ArrayList<HashMap<String, Object>>();
				try
				{
					JSONObject result = new JSONObject(msg.obj.toString());
					JSONArray marks = result.getJSONArray("ret");
					if (marks.length() == 0)
					{
						Toast.makeText(context, "该时段无轨迹数据!", Toast.LENGTH_SHORT).show();
						break;
					}
					
					for (int i = 0; i < marks.length(); i++)
					{
						JSONObject mark = (JSONObject) marks.get(i);
						
						String ila_str = mark.getString("la");
						String ilo_str = mark.getString("lo");
						double ila = Double.parseDouble(ila_str);
						double ilo = Double.parseDouble(ilo_str);
						LatLng point = new LatLng(ila, ilo);
						
						mListDatas.add(point);
						// Shown as (longitude,latitude), the reverse of the LatLng order.
						String lalo = "(" + ilo_str + "," + ila_str + ")";
						String locatests = mark.getString("locateSts");
						// locateSts 0, 1 and 2 map to GPS, cell-tower and Wi-Fi labels; any other
						// value leaves the type blank.
						String typestr = "";
						if (locatests.equals("0"))
						{
							typestr = "GPS定位";
						}
						else if (locatests.equals("1"))
						{
							typestr = "基站定位";
						}
						else if (locatests.equals("2"))
						{
							typestr = "wifi定位";
						}
						
						// Added in the same iteration as the LatLng, which keeps both lists
						// aligned by index.
						addItem(mark.getString("speed"), mark.getString("course"), mark.getString("stsTime"),
								lalo, typestr);
					}
					
					initData();
				}
				
				catch (JSONException e)
				{
					e.printStackTrace();
					Toast.makeText(context, "该时段无轨迹数据!", Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
			
			case 250:
			{
				
				stop_history();
				break;
			}
			
			// The ret object holds pageno, size (total points), pagesize (total pages) and msg
			// (this page's points).
			case 34:
			{
				Log.e("handler", "msg.what=" + msg.what + " msg.obj" + msg.obj.toString());
				try
				{
					JSONObject result = new JSONObject(msg.obj.toString());
					pageno = result.getJSONObject("ret").getInt("pageno");
					
					int checkpagesize = result.getJSONObject("ret").getInt("size");
					if (checkpagesize == 0)
					{
						Toast.makeText(context, "该时段无轨迹数据!", Toast.LENGTH_SHORT).show();
						close_dailog();
					}
					else
					{
						// Lists are allocated only on the first page of a query, sized to the
						// total point count; later pages append to them.
						if (pagesize == 0)
						{
							History_itemList = new ArrayList<HashMap<String, Object>>(checkpagesize);
							mListDatas = new ArrayList<LatLng>(checkpagesize);
							listsize = checkpagesize;
						}
						pagesize = result.getJSONObject("ret").getInt("pagesize");
						JSONArray marks = result.getJSONObject("ret").getJSONArray("msg");
						
						for (int i = 0; i < marks.length(); i++)
						{
							JSONObject mark = (JSONObject) marks.get(i);
							
							String ila_str = mark.getString("la");
							String ilo_str = mark.getString("lo");
							double ila = Double.parseDouble(ila_str);
							double ilo = Double.parseDouble(ilo_str);
							LatLng point = new LatLng(ila, ilo);
							
							mListDatas.add(point);
							String lalo = "(" + ilo_str + "," + ila_str + ")";
							String locatests = mark.getString("locateSts");
							String typestr = "";
							if (locatests.equals("0"))
							{
								typestr = "GPS定位";
							}
							else if (locatests.equals("1"))
							{
								typestr = "基站定位";
							}
							else if (locatests.equals("2"))
							{
								typestr = "wifi定位";
							}
							
							addItem(mark.getString("speed"), mark.getString("course"), mark.getString("stsTime"),
									lalo, typestr);
							
						}
						// 还有未读取的页时继续请求下一页
						if (pageno != pagesize)
						{
							http_get_history_guiji_list_for_pageno(imei, starttime, endtime, pageno + 1, false);
						}
						else
						{
							close_dailog();
							initData();
							
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					close_dailog();
					Toast.makeText(context, "历史轨迹数据有问题!", Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
			}
		}
	};
	
	/**
	 * 根据两点间距离确定缩放等级，并将地图中心移到两点中点
	 */
	private void auto_map_zoom(LatLng statr, LatLng end, int zoom_start)
	{
		int[] zoomLevel = new int[17];
		zoomLevel[0] = 2000000;
		zoomLevel[1] = 1000000;
		zoomLevel[2] = 500000;
		zoomLevel[3] = 200000;
		zoomLevel[4] = 100000;
		zoomLevel[5] = 50000;
		zoomLevel[6] = 25000;
		zoomLevel[7] = 20000;
		zoomLevel[8] = 10000;
		zoomLevel[9] = 5000;
		zoomLevel[10] = 2000;
		zoomLevel[11] = 1000;
		zoomLevel[12] = 500;
		zoomLevel[13] = 100;
		zoomLevel[14] = 50;
		zoomLevel[15] = 20;
		
		double maxlat = statr.latitude;
		double maxlon = statr.longitude;
		double minlat = end.latitude;
		double minlon = end.longitude;
		
		double midlat = (maxlat + minlat) / 2;
		double midlon = (maxlon + minlon) / 2;
		
		LatLng latlon = new LatLng(midlat, midlon);
		int i;
		
		int jl = (int) DistanceUtil.getDistance(new LatLng(maxlat, maxlon), new LatLng(minlat, minlon));
		for (i = 0; i < 17; i++)
		{
			if (zoomLevel[i] < jl)
			{
				break;
			}
		}
		float zoom = i + zoom_start;
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latlon, zoom);
		mBaiduMap.setMapStatus(u);
	}
	
	/**
	 * Projects the point to screen pixels and recentres the map when it is within 10 px of either
	 * side, above y 190, or within 20 px of the bottom.
	 */
	private void check_if_out_of_mapview(LatLng lalo)
	{
		Point point = mBaiduMap.getProjection().toScreenLocation(lalo);
		Display display = getWindowManager().getDefaultDisplay();
		if (point.x < 10 || point.x > display.getWidth() - 10 || point.y < 190 || point.y > display.getHeight() - 20)
		{
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(lalo);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		}
		
	}
	
	/**
	 * Cancelling the timer first means no tick moves the marker after the map view is destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		cleanSendTimerTask();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
		
		// The marker is re-added at the current playback point when the map resumes, at the
		// first point while num is out of range (before the first tick).
		if (changeMarker != null)
		{
			changeMarker.remove();
			if (mListDatas != null)
			{
				LatLng latlng = mListDatas.get(num >= 0 && num < mListDatas.size() ? num : 0);
				BitmapDescriptor icon_man = BitmapDescriptorFactory.fromResource(R.drawable.ball);
				MarkerOptions option = new MarkerOptions().position(latlng).anchor(0.5f, 0.5f).icon(icon_man);
				changeMarker = (Marker) mBaiduMap.addOverlay(option);
			}
			
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}
	
	/**
	 * 关闭loading框
	 */
	private void close_dailog()
	{
		if (GPSLoadingBar != null)
		{
			if (GPSLoadingBar.isShowing())
			{
				GPSLoadingBar.dismiss();
			}
		}
	}
	
	
	/**
	 * Picking a speed restarts the timer only when one exists; num is kept, so playback continues
	 * from the same point at the new rate.
	 */
	private void show_speed_select_dialog()
	{
		// 创建AlertDialog.Builder对象，传入this
		final String[] arrayFruit = new String[] { "很慢", "慢", "普通", "快", "很快" };
		
		int speed_id = Constant.currtime_to_id(CurTime);
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("播放速度选择").setSingleChoiceItems(arrayFruit, speed_id, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				CurTime = Constant.id_to_currtime(which);
				if (timer != null)
				{
					init_timetask();
				}
				
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		}).create();
		
		alertDialog.show();
	}
	
	/**
	 * Requests the whole range in one call, answered with code 7. Back dismisses the loading
	 * dialog but the request keeps running, and its reply is still handled.
	 */
	protected void http_get_history_guiji_list(String imei_str, String starttime, String endtime)
	{
		Log.i("ATG", "starttime:" + starttime);
		Log.i("ATG", "endtime:" + endtime);
		
		Map params1 = new HashMap();
		params1.put("imei", imei_str);
		params1.put("starttime", starttime);
		params1.put("endtime", endtime);
		HttpThread httpthread = new HttpThread(params1, handler, 7);
		httpthread.start_http();
		GPSLoadingBar = ProgressDialog.show(context, "", "Loading...");
		GPSLoadingBar.setCancelable(false);
		GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (GPSLoadingBar.isShowing())
					{
						GPSLoadingBar.dismiss();
					}
				}
				
				return false;
			}
		});
	}
	
	/**
	 * Asks whether to play the loaded track; confirming toggles playback the same way as the play
	 * button.
	 */
	private void show_wait_for_historylist_dialog()
	{
		// 创建对话框
		Dialog alertDialog = new AlertDialog.Builder(this).setMessage("历史轨迹数据已经加载完毕,是否播放历史轨迹?").setTitle("历史轨迹").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				button_start_or_pause_click();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				
			}
		}).create();
		
		alertDialog.show();
	}
	
	/**
	 * Options: radio0 today from midnight to now, radio1 yesterday midnight to today midnight,
	 * radio2 the day before that, radio3 the last hour, radio4 a custom date range picked from two
	 * date fields.
	 */
	private void show_select_time_dialog()
	{
		View v = View.inflate(context, R.layout.liebiao_dialog, null);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String nowdate = sDateFormat.format(new Date());
		
		riqi = (EditText) v.findViewById(R.id.riqitime);
		shijian = (EditText) v.findViewById(R.id.shijiantime);
		// TYPE_NULL keeps the soft keyboard closed, so dates can only be entered through the
		// picker dialogs.
		riqi.setInputType(InputType.TYPE_NULL);
		shijian.setInputType(InputType.TYPE_NULL);
		
		riqi.setText(nowdate);
		shijian.setText(nowdate);
		final Button queding = (Button) v.findViewById(R.id.Bt1);
		final Button quxiao = (Button) v.findViewById(R.id.Bt2);
		queding.setClickable(false);
		quxiao.setClickable(false);
		// 创建对话框
		
		final Dialog alertDialog = new Dialog(context, R.style.dialog);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setContentView(v);
		
		alertDialog.show();
		final RadioGroup group = (RadioGroup) v.findViewById(R.id.radioGroup1);
		
		// Only radio4 enables the date fields and attaches the touch listeners that open the
		// pickers; the other choices disable them.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{// 当checkbox被触发，比较单选按钮里面的哪个按钮被选中了
					
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId)
					{
						if (checkedId == R.id.radio0)
						{
							Log.i("ATG", "1");
							riqi.setEnabled(false);
							shijian.setEnabled(false);
						}
						else if (checkedId == R.id.radio1)
						{
							Log.i("ATG", "2");
							riqi.setEnabled(false);
							shijian.setEnabled(false);
						}
						else if (checkedId == R.id.radio2)
						{
							Log.i("ATG", "3");
							riqi.setEnabled(false);
							shijian.setEnabled(false);
						}
						else if (checkedId == R.id.radio3)
						{
							Log.i("ATG", "4");
							riqi.setEnabled(false);
							shijian.setEnabled(false);
						}
						else if (checkedId == R.id.radio4)
						{
							Log.i("ATG", "5");
							Log.i("ATG", "id4:" + String.valueOf(checkedId));
							riqi.requestFocus(); // 请求获取焦点
							riqi.setFocusable(true);
							
							riqi.setEnabled(true);
							shijian.setEnabled(true);
							queding.setClickable(true);
							quxiao.setClickable(true);
							riqi.setOnTouchListener(new View.OnTouchListener()
							{
								
								@Override
								public boolean onTouch(View v, MotionEvent event)
								{
									
									if (event.getAction() == MotionEvent.ACTION_DOWN)
									{
										
										int inType = riqi.getInputType(); // backup the input type
										riqi.requestFocus(); // 请求获取焦点
										riqi.onTouchEvent(event); // 调用系统处理触摸事件用于光标显示和点击处理功能

										riqi.setInputType(inType); // restore input type
										View v1 = View.inflate(context, R.layout.datepicker, null);
										final DatePicker datePicker1 = (DatePicker) v1.findViewById(R.id.dp);
										Calendar calendar = Calendar.getInstance();
										calendar.setTimeInMillis(System.currentTimeMillis());
										AlertDialog.Builder dialo = new AlertDialog.Builder(context);
										dialo.setView(v1);
										
										// The confirm action sits in the negative-button slot and
										// cancel in the positive one.
										dialo.setTitle("选择回放日期").setPositiveButton("取消", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int arg1)
											{
												dialog.cancel();
											}
										}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int arg1)
											{
												// The picked day is formatted as yyyy-MM-dd, so
												// parsing it back gives midnight; today is accepted,
												// a later day resets the field to today.
												calendar.set(datePicker1.getYear(), datePicker1.getMonth(),
														datePicker1.getDayOfMonth());
												SimpleDateFormat datepickerset = new SimpleDateFormat(
														"yyyy-MM-dd");
												starttime = datepickerset.format(calendar.getTime());
												try
												{
													Date dt1 = datepickerset.parse(starttime);
													Date dt2 = new Date();
													if (dt1.getTime() > dt2.getTime())
													{
														riqi.setText(nowdate);
														Toast.makeText(context, "所选日期不能大于当前日期", Toast.LENGTH_LONG)
																.show();
													}
													else
													{
														riqi.setText(starttime);
														riqi.requestFocus(); // 请求获取焦点
														riqi.setFocusable(true);
													}
												}
												catch (ParseException e)
												{
													e.printStackTrace();
												}
												dialog.cancel();
											}
										});
										dialo.show();
										
									}
									
									return true;
								}
							});
							shijian.setOnTouchListener(new View.OnTouchListener()
							{
								
								@Override
								public boolean onTouch(View v, MotionEvent event)
								{
									
									if (event.getAction() == MotionEvent.ACTION_DOWN)
									{
										
										int inType = shijian.getInputType(); // backup the input type
										shijian.onTouchEvent(event); // 调用系统处理返回触摸事件用于光标显示和点击处理功能
										shijian.setInputType(inType); // restore input type
										shijian.setSelection(shijian.getText().length());
										// 当开始日期选择后，设置结束日期必须大于等于开始日期
										
										View v2 = View.inflate(context, R.layout.datepicker, null);
										final DatePicker datePicker1 = (DatePicker) v2.findViewById(R.id.dp);
										final Calendar calendar = Calendar.getInstance();
										calendar.setTimeInMillis(System.currentTimeMillis());
										AlertDialog.Builder dialo2 = new AlertDialog.Builder(context);
										dialo2.setView(v2);
										
										dialo2.setTitle("选择回放日期").setPositiveButton("取消", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int arg1)
											{
												dialog.cancel();
											}
										}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int arg1)
											{
												calendar.set(datePicker1.getYear(), datePicker1.getMonth(),
														datePicker1.getDayOfMonth());
												SimpleDateFormat datepickerset = new SimpleDateFormat(
														"yyyy-MM-dd");
												endtime = datepickerset.format(calendar.getTime());
												try
												{
													// The end date is checked against the start field
													// and against now; either violation copies the start
													// date into the end field.
													Date dt1 = datepickerset.parse(riqi.getText().toString());
													Date dt2 = new Date();
													Date dt3 = datepickerset.parse(endtime);
													if (dt3.getTime() < dt1.getTime())
													{
														shijian.setText(riqi.getText());
														Toast.makeText(context, "结束日期不能小于开始日期", Toast.LENGTH_LONG)
																.show();
													}
													else if (dt3.getTime() > dt2.getTime())
													{
														shijian.setText(riqi.getText());
														Toast.makeText(context, "所选日期不能大于当前日期", Toast.LENGTH_LONG)
																.show();
													}
													else
													{
														shijian.setText(endtime);
														shijian.requestFocus(); // 请求获取焦点
													}
												}
												catch (ParseException e)
												{
													e.printStackTrace();
												}
												
												dialog.cancel();
											}
										});
										dialo2.show();
										
									}
									
									return true;
								}
							});
							
						}
					}
					
				});
		
		queding.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View bt)
			{
				int id = group.getCheckedRadioButtonId(); // 返回被选中的单选按钮的ID
				// The time part is literal text, so this truncates any date to midnight of that
				// day.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd 00:00:00"); // 格式到天
				
				Date nowDate = new Date();
				if (id == R.id.radio0)
				{
					alertDialog.dismiss();
					String jintian = format.format(nowDate);
					String dangqian = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
					starttime = jintian;
					
					endtime = dangqian;
					http_get_history_guiji_list_for_pageno(imei, starttime, endtime, 1, true);
					
				}
				else if (id == R.id.radio1)
				{
					alertDialog.dismiss();
					String jintian = format.format(nowDate);
					
					// 86400000 ms is one day: yesterday at 00:00:00 up to today at 00:00:00.
					Date newDate2 = new Date(nowDate.getTime() - 86400000);
					String lastDay = format.format(newDate2);
					starttime = lastDay;
					endtime = jintian;
					
					http_get_history_guiji_list_for_pageno(imei, starttime, endtime, 1, true);
				}
				else if (id == R.id.radio2)
				{
					alertDialog.dismiss();
					
					Date newDate2 = new Date(nowDate.getTime() - 86400000);
					String lastDay = format.format(newDate2);
					// 86400000 * 2 = 172800000 still fits in an int, giving midnight two days
					// back.
					Date newDate3 = new Date(nowDate.getTime() - 86400000 * 2);
					String lastDay2 = format.format(newDate3);
					
					starttime = lastDay2;
					endtime = lastDay;
					http_get_history_guiji_list_for_pageno(imei, starttime, endtime, 1, true);
				}
				else if (id == R.id.radio3)
				{
					alertDialog.dismiss();
					String dangqian = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
					
					SimpleDateFormat fromat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// 3600000 ms is one hour, so the range is the last hour up to now.
					Date nowDate1 = new Date(nowDate.getTime() - 3600000);
					String jintian1 = fromat2.format(nowDate1);
					
					starttime = jintian1;
					endtime = dangqian;
					
					http_get_history_guiji_list_for_pageno(imei, starttime, endtime, 1, true);
					
				}
				else if (id == R.id.radio4)
				{
					if (riqi.getText().toString().length() == 0 || shijian.getText().toString().length() == 0)
					{
						Toast.makeText(context, "您输入的内容不完整，请输入完整内容", Toast.LENGTH_LONG).show();
					}
					else
					{
						// Equal dates make the end the current moment, so a single chosen day runs
						// from its midnight to now.
						if (riqi.getText().toString().equals(shijian.getText().toString()))
						{
							endtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
						}
						else
						{
							endtime = shijian.getText().toString() + " 00:00:00";
						}
						starttime = riqi.getText().toString() + " 00:00:00";
						// Parsing with the date-only pattern reads just the leading date and
						// ignores the trailing time text.
						SimpleDateFormat datepickerset = new SimpleDateFormat("yyyy-MM-dd");
						try
						{
							
							Date dt1 = datepickerset.parse(starttime);
							Date dt3 = datepickerset.parse(endtime);
							// 86400000 * 6 = 518400000 fits in an int. Start on the 1st with end
							// on the 7th is 6 days and rejected; end on the 6th is 5 days and
							// sent.
							if (dt3.getTime() - dt1.getTime() >= 86400000 * 6)
							{
								Toast.makeText(context, "开始日期与结束日常相差不能超过5天", Toast.LENGTH_LONG).show();
							}
							else
							{
								http_get_history_guiji_list_for_pageno(imei, starttime, endtime, 1, true);
								alertDialog.dismiss();
							}
						}
						catch (ParseException e)
						{
							e.printStackTrace();
							// On a parse failure the dialog closes without sending any request.
							alertDialog.dismiss();
						}
					}
				}
				
			}
		});
		quxiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View bt)
			{
				alertDialog.dismiss();
			}
		});
		
	}
	
	/**
	 * Setting the progress runs the seek bar listener, which moves the marker and sets num, so
	 * playback resumes from the tapped point; the row position is the point index.
	 */
	public class userlistOnItemListener implements AdapterView.OnItemClickListener
	{
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
		{
			Log.e("userlistOnItemListener", "点击一下");
			
			seekbar.setProgress(arg2);
			listlay.setVisibility(View.GONE);
			LatLng latlng = mListDatas.get(arg2);
			
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(latlng);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		}
	}
	
	/**
	 * Appends a row whose keys feed the list adapter and the seek bar note text; callers must add
	 * the matching LatLng to keep indexes aligned.
	 */
	public void addItem(String speed, String course, String stsTime, String lalo, String typestr)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("speed", speed);
		map.put("course", course);
		map.put("stsTime", stsTime);
		map.put("lalo", lalo);
		map.put("type", typestr);
		
		History_itemList.add(map);
	}
	
	/**
	 * Inserts at position num (the parameter, not the field) only when it is below listsize; these
	 * rows carry no lalo or type keys.
	 */
	public void addItemtonum(String speed, String course, String stsTime, int num)
	{
		if (num < listsize)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("speed", speed);
			map.put("course", course);
			map.put("stsTime", stsTime);
			
			History_itemList.add(num, map);
			
		}
		else
		{
			Log.i("addItemtonum", "添加失败，位置越界");
		}
	}
	
	private boolean is_stop;
	
	// 读取指定页数的历史数据
	protected void http_get_history_guiji_list_for_pageno(String imei_str, String starttime, String endtime,
			int pageno, boolean need_dailog)
	{
		Log.i("ATG", "starttime:" + starttime);
		Log.i("ATG", "endtime:" + endtime);
		
		Map params1 = new HashMap();
		params1.put("imei", imei_str);
		params1.put("starttime", starttime);
		params1.put("endtime", endtime);
		params1.put("pageno", pageno);
		HttpThread httpthread = new HttpThread(params1, handler, 34);
		httpthread.start_http();
		// Clearing runs after the request starts but before its reply, since replies are handled
		// on the main thread after this returns. It stops playback, drops the old track, removes
		// all map overlays and zeroes pagesize so the first page allocates fresh lists.
		if (need_dailog)
		{
			stop_history();
			cleanMark();
			mBaiduMap.clear();
			pagesize = 0;
			// An already-visible loading dialog is reused instead of stacking a second one.
			if (GPSLoadingBar != null && GPSLoadingBar.isShowing())
			{
				
			}
			else
			{
				GPSLoadingBar = ProgressDialog.show(context, "", "获取历史轨迹中..");
				GPSLoadingBar.setCancelable(false);
				GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
						{
							if (GPSLoadingBar.isShowing())
							{
								GPSLoadingBar.dismiss();
							}
						}
						
						return false;
					}
				});
			}
		}
		
		
	}
}
