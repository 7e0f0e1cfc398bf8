/*
 * Shows a tracked device, identified by imei, on a Baidu map, and plans driving or walking routes
 * to it or from it. The intent extra "id" picks the mode. In "11", the phone's own location and
 * the device position fetched from the server feed a route plan, which can repeat on a Timer. In
 * "12", a keyword nearby search runs around either the phone or the device (type_id 2), results
 * page into a list, and tapping one plans a route to it. Location callbacks, handler messages and
 * the route and POI search listeners all share the position fields, route, nodeIndex and one
 * progress dialog, and every route result fills the step panel.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.sunstar.service.Constant;
import com.example.sunstar.tool.copy.HttpThread;
import com.example.sunstar.tool.copy.xml_packet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnScrollListener so that reaching the bottom of near_listView can request the next
 * page of nearby results.
 */
public class PageZuizongActivity extends Activity implements AbsListView.OnScrollListener {
	Context context = this;
	Context mContext;
	MapView mMapView = null;
	BaiduMap mBaiduMap = null;
	/**
	 * Device marker; stays null until the first device position is drawn, then is moved or
	 * replaced on later updates.
	 */
	private Marker changeMarker;
	/**
	 * Route mode for "11": 1 plans a driving route and 2 plans a walking route.
	 */
	private int mode_id = 1;
	private TextView popupText = null;// 泡泡view
	/**
	 * Created by click_the_mode_button and torn down by cleanSendTimerTask; a cancelled Timer
	 * cannot be rescheduled, so it is always nulled and rebuilt.
	 */
	private Timer timer = null;
	private TimerTask mSendTimerTask = null;
	/**
	 * One progress dialog shared by route planning, nearby search and paging; whichever result or
	 * handler message arrives first dismisses it.
	 */
	ProgressDialog GPSLoadingBar;
	ImageButton button_back_page_alarm, button_mode_page_alarm, button_update_page_alarm;
	private RadioButton RadioButton_car, RadioButton_walk;
	TextView tv_title;
	/**
	 * type holds the intent "id" ("11" or "12") and is compared throughout; imei is the key sent
	 * to the server.
	 */
	String type, imei;
	String keyword;
	/**
	 * Last device position from the server; a route start or end, and the search centre when
	 * type_id is 2.
	 */
	LatLng cur_car_location;
	/**
	 * Phone position from the newest location fix; null until the first fix arrives.
	 */
	LatLng cur_people_location;
	/**
	 * 2 means the nearby search and routes start at the device; any other value uses the phone's
	 * position.
	 */
	private int type_id;
	/**
	 * Paging gate: set only when a page returns a full 10 results, and cleared when the next page
	 * is requested, so one scroll to the bottom asks for at most one page.
	 */
	private boolean is_init_listview;
	/**
	 * Index of the tapped list row; it indexes nearlist, which runs parallel to the list rows.
	 */
	private int cur_near_id;
	/**
	 * Seconds between automatic refreshes; 0 means manual single planning.
	 */
	private int update_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_zuizong);
		mContext = this;
		is_init_listview = false;
		button_back_page_alarm = (ImageButton) findViewById(R.id.button_back_page_alarm);
		button_mode_page_alarm = (ImageButton) findViewById(R.id.button_mode_page_alarm);
		button_update_page_alarm = (ImageButton) findViewById(R.id.button_update_page_alarm);
		button_mode_page_alarm.setOnClickListener(new ButtomOnClickListener());
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		button_update_page_alarm.setOnClickListener(new ButtomOnClickListener());
		tv_title = (TextView) findViewById(R.id.tv_title);
		Intent intents = getIntent();
		Bundle bundle = intents.getExtras();
		// The intent must carry extras with "imei" and "id"; the id comparisons below call equals
		// on the "id" value.
		imei = bundle.getString("imei");
		type = bundle.getString("id");
		mMapView = (MapView) findViewById(R.id.bmapView);
		near_listView = (ListView) findViewById(R.id.near_listView);
		map_group_page4 = (RadioGroup) findViewById(R.id.map_group_page4);
		step_lay = (LinearLayout) findViewById(R.id.step_lay);
		mBaiduMap = mMapView.getMap();
		RadioButton_car = (RadioButton) findViewById(R.id.RadioButton_car);
		RadioButton_walk = (RadioButton) findViewById(R.id.RadioButton_walk);
		RadioButton_car.setOnClickListener(new ButtomOnClickListener());
		RadioButton_walk.setOnClickListener(new ButtomOnClickListener());
		// The client is created and its listener registered before InitLocation configures it;
		// each mode starts it at its own time.
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(myListener);
		InitLocation();
		if (bundle.getString("id").equals("11")) {
			// Mode "11": zoomed far out until the first own fix animates to zoom 16 and starts
			// route planning.
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(5).build()));
			luxiangguihua_init();
			step_lay.setVisibility(View.GONE);
			map_group_page4.setVisibility(View.VISIBLE);
		} else if (bundle.getString("id").equals("12")) {
			// Mode "12": "keyword" and "type_id" extras drive the search; the mode and refresh
			// buttons are hidden because the list and its item clicks take over.
			keyword = bundle.getString("keyword");
			type_id = bundle.getInt("type_id");
			tv_title.setText("周边查询-" + keyword);
			button_mode_page_alarm.setVisibility(View.GONE);
			button_update_page_alarm.setVisibility(View.GONE);
			// near_itemList row i describes the POI whose location is nearlist i; onGetPoiResult
			// appends to both together.
			near_itemList = new ArrayList();
			nearlist = new ArrayList();
			near_listView.setVisibility(View.VISIBLE);
			near_listView.setOnScrollListener(this);
			near_listView.setOnItemClickListener(new nearlistOnItemListener());
			near_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Shows the "查询中" dialog now; the search itself starts once a centre position is
			// known.
			searchby_init();
			mSearch = RoutePlanSearch.newInstance();
			mSearch.setOnGetRoutePlanResultListener(listener);
			// type_id 2: ask the server for the device position first (reply arrives as message
			// 55, which starts the search). Otherwise the first own fix starts the search.
			if (type_id == 2) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("imei", imei);
				HttpThread httpthread = new HttpThread(params, handler, 55);
				httpthread.start_http();
			} else {
				mLocationClient.start();
			}
		}
		// Step panel views; init_step and change_step use them only after a route result arrives.
		step_left = (RelativeLayout) findViewById(R.id.step_left);
		step_right = (RelativeLayout) findViewById(R.id.step_right);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_xiangqing = (TextView) findViewById(R.id.tv_xiangqing);
		step_left.setOnClickListener(new ButtomOnClickListener());
		step_right.setOnClickListener(new ButtomOnClickListener());
		tv_xiangqing.setOnClickListener(new ButtomOnClickListener());

		SharedPreferences sharedata = getSharedPreferences("sunstar", Context.MODE_PRIVATE);
		// Interval stored by show_zuizhong_time_dialog in the "sunstar" preferences; missing means
		// 0, i.e. manual.
		int time_str = sharedata.getInt("update_time", 0);
		Log.e("time_str", "time_str:" + String.valueOf(time_str));
		update_time = time_str;
	}

	/**
	 * Cancels task and timer and nulls both so click_the_mode_button builds fresh ones; also runs
	 * on back and destroy so no ticks reach the handler afterwards.
	 */
	private void cleanSendTimerTask() {
		if (mSendTimerTask != null) {
			mSendTimerTask.cancel();
			mSendTimerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		isAuto = false;
	}

	private boolean isAuto = false;

	/**
	 * Restarts periodic refresh: the first tick comes 1 s after the call, then every update_time
	 * seconds, e.g. 30 gives a 30000 ms period. update_time must be positive, since Timer.schedule
	 * rejects a zero period; before_guihualuxiang calls this only when it is nonzero and the list
	 * click sets it to 10 first.
	 */
	private void click_the_mode_button() {
		// Tears down a running schedule so two timers never post ticks at once.
		if (timer != null) {
			cleanSendTimerTask();
		}
		if (timer == null) {
			timer = new Timer();
		}
		if (mSendTimerTask == null) {
			// Runs on the timer thread, so it only posts a message: 200 in "12" re-fetches the
			// device position and 100 in "11" replans the whole route on the main thread.
			mSendTimerTask = new TimerTask() {
				@Override
				public synchronized void run() {
					Message message = new Message();
					if (type.equals("12"))
						message.what = 200;
					else
						message.what = 100;
					handler.sendMessage(message);
				}
			};
		}
		if (timer != null && mSendTimerTask != null) {
			isAuto = true;
			timer.schedule(mSendTimerTask, 1000, update_time * 1000);
		}
	}

	/**
	 * One listener class shared by every button, dispatching on the view id.
	 */
	public class ButtomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back_page_alarm:
				// In "12" with the list hidden, a route is on screen, so back returns to the list
				// and stops refreshing; otherwise it finishes with result code 1.
				if (near_listView.getVisibility() == View.GONE && type.equals("12")) {
					near_listView.setVisibility(View.VISIBLE);
					map_group_page4.setVisibility(View.GONE);
					cleanSendTimerTask();
				} else {
					setResult(1);
					finish();
				}
				break;
			case R.id.button_update_page_alarm:
				// Blocked until the first own fix clears isFirstLoc.
				if (isFirstLoc) {
					Toast.makeText(context, "本地定位还未结束，请等待...", Toast.LENGTH_SHORT).show();
				} else {
					show_zuizhong_time_dialog();
				}
				break;
			case R.id.button_mode_page_alarm:
				before_guihualuxiang();
				break;
			case R.id.step_left:
				// change_step rejects an out-of-range index with a toast and leaves nodeIndex
				// unchanged, so stepping past either end is harmless.
				change_step(nodeIndex - 1);
				break;
			case R.id.tv_xiangqing:
				show_xiangqing_dialog();
				break;
			case R.id.step_right:
				change_step(nodeIndex + 1);
				break;
			case R.id.RadioButton_car:
				// In "12" the radio buttons replan to the selected POI at once; in "11" they
				// replan only when mode_id actually changes.
				if (type.equals("12")) {
					start_to_guihualuxian_for_page4(1);
					return;
				}
				if (mode_id != 1) {
					mode_id = 1;
					before_guihualuxiang();
				}
				break;
			case R.id.RadioButton_walk:
				if (type.equals("12")) {
					start_to_guihualuxian_for_page4(2);
					return;
				}
				if (mode_id != 2) {
					mode_id = 2;
					before_guihualuxiang();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		Log.e("onBackPressed", "onBackPressed");
		if (near_listView.getVisibility() == View.GONE && type.equals("12")) {
			near_listView.setVisibility(View.VISIBLE);
			map_group_page4.setVisibility(View.GONE);
			cleanSendTimerTask();
		} else {
			setResult(1);
			finish();
		}
	}

	/**
	 * Requires the first own fix. With update_time 0 it plans once; otherwise it starts the Timer,
	 * whose first tick after 1 s plans via message 100.
	 */
	private void before_guihualuxiang() {
		if (isFirstLoc) {
			Toast.makeText(context, "本地定位还未结束，请等待...", Toast.LENGTH_SHORT).show();
		} else {
			if (update_time == 0) {
				Log.e("ButtomOnClickListener", "手动更新");
				begin_to_guihualuxiang();
			} else {
				Log.e("ButtomOnClickListener", "自动更新");
				click_the_mode_button();
				Toast.makeText(this, "启动自动刷新", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs on the main thread. It receives HttpThread replies (55), timer ticks (100 and 200) and
	 * 0 from the planning thread's catch. After any message it dismisses the shared dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("handler", "msg.what=" + msg.what + " msg.obj" + msg.obj);
			switch (msg.what) {
			case 55:
				try {
					JSONObject result;

					// msg.obj must be JSON whose "ret" object holds "la" and "lo" as numeric
					// strings; a JSONException shows a toast.
					result = new JSONObject(msg.obj.toString());
					String la = result.getJSONObject("ret").getString("la");
					String lo = result.getJSONObject("ret").getString("lo");
					// Mode "12": the first reply places the marker, centres at zoom 16 and
					// requests page 1 around the device. Later replies, from the 10 s ticks, only
					// move the marker.
					if (type.equals("12")) {
						double ila = Double.parseDouble(la);
						double ilo = Double.parseDouble(lo);
						LatLng point = new LatLng(ila, ilo);
						cur_car_location = point;
						// 首次
						if (changeMarker == null) {
							BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.car_locate);
							OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
							// 在地图上添加Marker，并显示
							changeMarker = (Marker) mBaiduMap.addOverlay(option);
							MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
									.newMapStatus(new MapStatus.Builder().target(point).zoom(16).build());
							// 改变地图状态
							mBaiduMap.setMapStatus(mMapStatusUpdate);
							nearbySearch(cur_car_location, 1);
						} else {
							changeMarker.setPosition(point);
						}
						// Leaves the switch from inside the try, skipping the "11" path below.
						break;
					}
					// Mode "11" path: imei is replaced by the value the server returns before
					// loction_show redraws the marker.
					imei = result.getJSONObject("ret").getString("imei");
					String stsTime = result.getJSONObject("ret").getString("stsTime");
					String deviceSts = result.getJSONObject("ret").getString("deviceSts");
					
					loction_show(la, lo);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "定位数据有问题!", Toast.LENGTH_SHORT).show();
				}

				break;
			case 100:
				begin_to_guihualuxiang();
				break;
			case 0:
				Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT).show();
				break;
			case 200:
				// Timer tick in "12": re-request the device position; the reply comes back as
				// message 55.
				Map<String, String> params1 = new HashMap<String, String>();
				params1.put("imei", imei);
				new HttpThread(params1, handler, 55).start_http();
				break;
			default:
				break;
			}
			if (GPSLoadingBar != null && GPSLoadingBar.isShowing()) {
				GPSLoadingBar.dismiss();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops fixes and the Timer before the map is destroyed so no callback or tick touches it
		// afterwards; MapView is destroyed last.
		mLocationClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mBaiduMap.clear();
		cleanSendTimerTask();
		if (poiSearch != null) {
			poiSearch.destroy();
		}
		if (mSearch != null) {
			mSearch.destroy();
		}
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// For type_id 2 the device marker is removed and added again at the last known position
		// when the activity returns.
		if (changeMarker != null && type_id == 2) {
			changeMarker.remove();
			if (cur_car_location != null) {
				BitmapDescriptor icon_man = BitmapDescriptorFactory.fromResource(R.drawable.car_locate);
				MarkerOptions option = new MarkerOptions().position(cur_car_location).icon(icon_man);
				changeMarker = (Marker) mBaiduMap.addOverlay(option);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * Replaces the marker instead of moving it and recentres at zoom 16; la and lo must parse as
	 * doubles or parseDouble throws.
	 */
	public void loction_show(String la, String lo) {

		double ila = Double.parseDouble(la);
		double ilo = Double.parseDouble(lo);
		LatLng point = new LatLng(ila, ilo);
		cur_car_location = point;
		if (changeMarker != null) {
			changeMarker.remove();
		}
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.car_locate);
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		// 在地图上添加Marker，并显示
		changeMarker = (Marker) mBaiduMap.addOverlay(option);
		MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(16).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	/**
	 * Called about every 1000 ms (the scan span). Each fix updates cur_people_location and the
	 * location layer. Only the first fix starts the search or route planning and animates the
	 * camera.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Set before isFirstLoc is cleared, so any code gated on isFirstLoc being false can
			// rely on this being non-null.
			cur_people_location = new LatLng(location.getLatitude(), location.getLongitude());
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				// Cleared before starting work so later fixes never repeat the first-fix actions.
				isFirstLoc = false;
				if (type.equals("12")) {
					nearbySearch(cur_people_location, 1);
				} else
					before_guihualuxiang();
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16);
				mBaiduMap.animateMapStatus(u);
			}
		}
	}

	/**
	 * Stays true until the first fix; the update and mode buttons refuse to act while it is set.
	 */
	boolean isFirstLoc = true;

	private void InitLocation() {
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// bd09ll coordinates match the map's, so fixes, server positions and search results can be
		// mixed in distance and route calls.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(1000);// 发起定位请求的间隔，单位毫秒。
		option.setOpenGps(true);// 打开gps
		mLocationClient.setLocOption(option);
	}

	// --------------路线规划 begin-----------------
	RoutePlanSearch mSearch = null;
	/**
	 * The route currently drawn; each new search removes it first, so only one route is shown at a
	 * time.
	 */
	OverlayManager routeOverlay = null;
	/**
	 * Both handlers do the same work: reset nodeIndex, keep only the first route line, draw it,
	 * make it the marker-click listener, dismiss the dialog and rebuild the step panel.
	 */
	OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {

		public void onGetWalkingRouteResult(WalkingRouteResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(PageZuizongActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				// 起终点或途经点地址有岐义
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// -1 marks "no step selected yet" until init_step calls change_step(0).
				nodeIndex = -1;
				route = result.getRouteLines().get(0);
				MyWalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
				mBaiduMap.setOnMarkerClickListener(overlay);
				routeOverlay = overlay;
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
				if (GPSLoadingBar != null && GPSLoadingBar.isShowing()) {
					GPSLoadingBar.dismiss();
				}
				init_step();
			}
		}

		// No transit search is ever issued here, so this stays empty.
		public void onGetTransitRouteResult(TransitRouteResult result) {
		}

		// A null result or any error code shows the toast and leaves the previous panel contents
		// in place.
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(PageZuizongActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				// 起终点或途经点地址有岐义
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				nodeIndex = -1;
				route = result.getRouteLines().get(0);
				MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
				mBaiduMap.setOnMarkerClickListener(overlay);
				routeOverlay = overlay;
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
				if (GPSLoadingBar != null && GPSLoadingBar.isShowing()) {
					GPSLoadingBar.dismiss();
				}
				init_step();
			}
		}
	};

	/**
	 * Mode "11" setup: route search first, then the fixes whose first one triggers planning.
	 */
	private void luxiangguihua_init() {
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(listener);
		mLocationClient.start();
	}

	/**
	 * Plans from the phone to the device; shows "error" if either end is unknown. The result
	 * arrives later in listener.
	 */
	private void start_to_luxiangguihua() {
		if (routeOverlay != null) {
			routeOverlay.removeFromMap();
		}
		if (cur_car_location == null || cur_people_location == null) {
			Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
		} else {
			PlanNode stNode = PlanNode.withLocation(cur_people_location);
			PlanNode nodeEnd = PlanNode.withLocation(cur_car_location);
			if (mode_id == 1) {
				mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(nodeEnd));
			} else if (mode_id == 2) {
				mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(nodeEnd));
			}
		}
	}

	/**
	 * Worker thread posts a "55" packet built by xml_packet.main to the server, reads the whole
	 * reply and parses the device position. It then waits for an own fix and hands planning to the
	 * main thread. Meanwhile this thread shows a non-cancelable dialog that the Back key can end.
	 * Always returns 0.
	 */
	private int begin_to_guihualuxiang() {
		Thread http_thres = new Thread() {
			public void run() {
				PrintWriter out = null;
				BufferedReader in = null;
				String result = "";
				try {
					String content;
					Map<String, String> params = new HashMap<String, String>();
					params.put("imei", imei);
					content = xml_packet.main("55", params);
					URL realUrl = new URL("http://tracker.example:8088/AppServer/server.do");
					// 打开和URL之间的连接
					HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
					// 设置通用的请求属性
					conn.setRequestProperty("accept", "*/*");
					conn.setRequestProperty("connection", "Keep-Alive");
					conn.setRequestProperty("user-agent",
							"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
					// 发送POST请求必须设置如下两行
					conn.setDoOutput(true);
					conn.setDoInput(true);
					// 设置超时时间
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					out = new PrintWriter(conn.getOutputStream());
					out.print(content);
					out.flush();
					in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String line = "";
					// Lines are joined without separators, which is fine for a JSON body.
					while ((line = in.readLine()) != null) {
						result += line;
					}
					JSONObject result1 = new JSONObject(result);
					String la = result1.getJSONObject("ret").getString("la");
					String lo = result1.getJSONObject("ret").getString("lo");

					double ila = Double.parseDouble(la);
					double ilo = Double.parseDouble(lo);
					LatLng point = new LatLng(ila, ilo);
					// Written from the worker thread and read later by start_to_luxiangguihua on
					// the main thread.
					cur_car_location = point;
					// 等待本地定位完成
					while (cur_people_location == null) {
						try {
							Thread.sleep(250);
						} catch (InterruptedException e) {
							// back cancelled the planning
							return;
						}
					}
					// The map and the route search are used on the main thread.
					runOnUiThread(new Runnable() {
						public void run() {
							start_to_luxiangguihua();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				} finally {
					// Closes the streams even when parsing failed.
					try {
						if (out != null) {
							out.close();
						}
						if (in != null) {
							in.close();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		};
		http_thres.start();

		// Shown right after the worker starts; the route listener or the handler dismisses it.
		GPSLoadingBar = ProgressDialog.show(context, "", "路径规划中，请等待");
		GPSLoadingBar.setCancelable(false);
		GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (GPSLoadingBar.isShowing()) {
						// Interrupting only ends the wait for an own fix; the dialog is closed
						// here directly.
						http_thres.interrupt();
						GPSLoadingBar.dismiss();
					}
				}
				// false lets normal key handling continue; setCancelable(false) keeps Back from
				// cancelling the dialog by itself.
				return false;
			}
		});
		return 0;
	}

	/**
	 * Start and end icons are given only when useDefaultIcon is set; it is only ever false here,
	 * so both return null.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	/**
	 * Index of the step shown in the panel; also changed by selections in the detail dialog.
	 */
	int nodeIndex = -1;
	RouteLine route = null;
	boolean useDefaultIcon = false;
	LinearLayout step_lay;
	RelativeLayout step_left;
	RelativeLayout step_right;
	TextView tv_distance;
	TextView tv_time;
	TextView tv_content;
	TextView tv_xiangqing;

	/**
	 * Runs the base POI click handling and then reports the click as handled.
	 */
	class MyPoiOverlay extends PoiOverlay {

		public MyPoiOverlay(BaiduMap arg0) {
			super(arg0);
		}

		@Override
		public boolean onPoiClick(int arg0) {
			super.onPoiClick(arg0);
			return true;
		}
	}

	/**
	 * Walking counterpart of MyDrivingRouteOverlay, with the same useDefaultIcon rule.
	 */
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	// --------------路线规划 end-----------------

	// 周边查询-----
	private void searchby_init() {
		// Creates the POI search, resets paging to page 1 and shows the "查询中" dialog. Back
		// dismisses the dialog, but any pending search still delivers and appends its results.
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);

		current_page = 1;
		GPSLoadingBar = ProgressDialog.show(context, "", "查询中");
		GPSLoadingBar.setCancelable(false);
		GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (GPSLoadingBar.isShowing()) {
						GPSLoadingBar.dismiss();
					}
				}
				return false;
			}
		});
	}

	private PoiSearch poiSearch = null;
	/**
	 * Appends each page's POIs to the parallel lists, with the distance from the centre the search
	 * used.
	 */
	OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiResult(PoiResult poiResult) {
			if (GPSLoadingBar != null && GPSLoadingBar.isShowing()) {
				GPSLoadingBar.dismiss();
			}
			// Error codes other than RESULT_NOT_FOUND and NO_ERROR add nothing and show no
			// message.
			if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				Toast.makeText(context, "未找到结果", Toast.LENGTH_LONG).show();
				return;
			}
			if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
				// totalPage bounds the paging in onScroll.
				totalPage = poiResult.getTotalPageNum();
				int getPoisize = poiResult.getAllPoi().size();
				Log.e("poiSearchListener", "totalPage:" + String.valueOf(totalPage));
				Log.e("poiSearchListener", "getTotalPoiNum:" + String.valueOf(poiResult.getTotalPoiNum()));
				Log.e("poiSearchListener", " List<PoiInfo>:" + String.valueOf(getPoisize));
				for (int i = 0; i < getPoisize; i++) {
					PoiInfo currpoi = poiResult.getAllPoi().get(i);
					String poiname = currpoi.name;
					String poiadd = currpoi.address;
					HashMap map = new HashMap<String, Object>();
					map.put("name", poiname);
					map.put("address", poiadd);
					double juli;
					// The distance is measured from the same centre nearbySearch used: the device
					// for type_id 2, the phone otherwise.
					if (type_id == 2)
						juli = DistanceUtil.getDistance(currpoi.location, cur_car_location);
					else
						juli = DistanceUtil.getDistance(currpoi.location, cur_people_location);
					// "#.0" keeps one decimal: 1534.2 m gives "1.5km", 850 m gives "850.0m", and
					// 0.5 m gives ".5m" because no integer digit is required.
					DecimalFormat df = new DecimalFormat("#.0");
					if (juli >= 1000) {
						map.put("juli", new StringBuilder(df.format(juli / 1000))
								.append("km").toString());
					} else {
						map.put("juli", new StringBuilder(df.format(juli)).append("m")
								.toString());
					}
					near_itemList.add(map);
					nearlist.add(currpoi.location);
				}
				// A full page of 10, the page capacity, may mean more pages, so paging is enabled;
				// a shorter page leaves it off.
				if (getPoisize >= 10) {
					is_init_listview = true;
				}
				// The adapter is bound to near_itemList once; later pages add to the same list and
				// just notify.
				if (near_listItemAdapter == null) {
					near_listItemAdapter = new SimpleAdapter(context, near_itemList, // 数据源
							R.layout.near_list_item, // ListItem的XML实现
							new String[] { "name", "address", "juli" },
							new int[] { R.id.tv_name, R.id.tv_address, R.id.tv_juli });
					// 添加并且显示
					near_listView.setAdapter(near_listItemAdapter);
				}
				near_listItemAdapter.notifyDataSetChanged();
			}
		}

		public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
			// Shows either a not-found toast or the POI's name and address.
			if (poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, poiDetailResult.getName() + ": " + poiDetailResult.getAddress(),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * page_num counts from 1 here and is shifted for the SDK, e.g. page 1 sends pageNum(0). Radius
	 * is 10000 m with 10 results per page.
	 */
	private void nearbySearch(LatLng latlong_poi, int page_num) {
		if (latlong_poi == null) {
			Toast.makeText(context, "定位数据LatLng为null出错", Toast.LENGTH_SHORT).show();
		} else {
			PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
			nearbySearchOption.location(latlong_poi);
			nearbySearchOption.keyword(keyword);
			nearbySearchOption.radius(10000);// 检索半径，单位是米
			nearbySearchOption.pageNum(page_num - 1);
			nearbySearchOption.pageCapacity(10);
			poiSearch.searchNearby(nearbySearchOption);// 发起附近检索请求
		}
	}

	private ListView near_listView;
	private int current_page;
	private int totalPage;
	List<LatLng> nearlist;
	private ArrayList<HashMap<String, Object>> near_itemList;
	private SimpleAdapter near_listItemAdapter;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Fires when the last row is visible, e.g. 7 rows shown from row 3 of 10 gives 3 + 7 == 10,
	 * and requests the next page only if totalPage allows it and the gate is open. The gate is
	 * cleared before the dialog check, so a scroll while a dialog is showing closes it without a
	 * request.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount == totalItemCount && current_page < totalPage && is_init_listview) {
			is_init_listview = false;
			if (GPSLoadingBar == null || !GPSLoadingBar.isShowing()) {
				GPSLoadingBar = ProgressDialog.show(context, "", "加载数据中...");
				GPSLoadingBar.setCancelable(false);
				current_page++;
				if (type_id == 2) {
					nearbySearch(cur_car_location, current_page);
				} else {
					nearbySearch(cur_people_location, current_page);
				}
			}
		}
	}

	private RadioGroup map_group_page4;

	/**
	 * Records the tapped row, plans a driving route to it and shows the mode radios. For type_id 2
	 * it forces a 10 s refresh in memory only, which moves the device marker but does not replan.
	 */
	public class nearlistOnItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			cur_near_id = arg2;
			Log.e("nearlistOnItemListener", "onItemClick");
			start_to_guihualuxian_for_page4(1);
			map_group_page4.setVisibility(View.VISIBLE);
			if (type_id == 2) {
				update_time = 10;
				click_the_mode_button();
			}
		}
	}

	/**
	 * Starts at the device (type_id 2) or the phone and ends at the selected POI. Hiding the list
	 * makes back return to it.
	 */
	private void start_to_guihualuxian_for_page4(int mode) {
		if (routeOverlay != null) {
			routeOverlay.removeFromMap();
		}
		PlanNode stNode;
		if (type_id == 2)
			stNode = PlanNode.withLocation(cur_car_location);
		else
			stNode = PlanNode.withLocation(cur_people_location);
		PlanNode nodeEnd = PlanNode.withLocation(nearlist.get(cur_near_id));
		if (mode == 1) {
			mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(nodeEnd));
		} else if (mode == 2) {
			mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(nodeEnd));
		}
		near_listView.setVisibility(View.GONE);
	}

	/**
	 * Fills the panel from route. Distance is in metres, e.g. 12345 gives "12.345公里" and 800 gives
	 * "0.8公里". steplist gets entries numbered from 1, and then the first step is shown.
	 */
	private void init_step() {
		int durationS = route.getDuration();
		tv_time.setText(Constant.secToTime(durationS));
		int distanceM = route.getDistance();
		String distanceKm = new DecimalFormat("0.###").format(distanceM / 1000.0);
		tv_distance.setText(new StringBuilder(distanceKm).append("公里").toString());
		// *******************详情规划steplist*********************************
		int route_size = route.getAllStep().size();
		String modecontent1 = null;
		if (steplist == null) {
			steplist = new ArrayList();
		} else {
			steplist.clear();
			steplist = new ArrayList();
		}
		for (int i = 0; i < route_size; i++) {
			Object step = route.getAllStep().get(i);
			// Each step type has its own getInstructions, so the step is matched by type before
			// casting.
			if (step instanceof DrivingRouteLine.DrivingStep) {
				modecontent1 = new StringBuilder(String.valueOf(i + 1)).append(".")
						.append(((DrivingRouteLine.DrivingStep) step).getInstructions()).toString();
			} else if (step instanceof WalkingRouteLine.WalkingStep) {
				modecontent1 = new StringBuilder(String.valueOf(i + 1)).append(".")
						.append(((WalkingRouteLine.WalkingStep) step).getInstructions()).toString();
			} else if (step instanceof TransitRouteLine.TransitStep) {
				modecontent1 = new StringBuilder(String.valueOf(i + 1)).append(".")
						.append(((TransitRouteLine.TransitStep) step).getInstructions()).toString();
			}
			steplist.add(modecontent1);
		}
		// Shows step 0 and sets nodeIndex to 0.
		change_step(0);
		step_lay.setVisibility(View.VISIBLE);
	}

	private List<String> steplist;

	/**
	 * Accepts 0 to steps-1; otherwise it only shows a toast. In range, it sets nodeIndex, centres
	 * the map on the step entrance and shows the numbered instruction.
	 */
	private void change_step(int step_id) {
		if (route == null || route.getAllStep() == null) {
			Toast.makeText(context, "路径为空..", Toast.LENGTH_SHORT).show();
			return;
		}
		if (step_id < 0) {
			Toast.makeText(context, "已经是第一步了", Toast.LENGTH_SHORT).show();
			return;
		} else if (step_id > route.getAllStep().size() - 1) {

			Toast.makeText(context, "已经是最后一步了", Toast.LENGTH_SHORT).show();
			return;
		} else {
			nodeIndex = step_id;
			LatLng nodeLocation = null;
			String nodeTitle = null;
			String modecontent = null;
			Object step = route.getAllStep().get(nodeIndex);
			if (step instanceof DrivingRouteLine.DrivingStep) {
				nodeLocation = ((DrivingRouteLine.DrivingStep) step).getEntrace().getLocation();
				nodeTitle = ((DrivingRouteLine.DrivingStep) step).getInstructions();
				modecontent = new StringBuilder(String.valueOf(step_id + 1)).append(".")
						.append(((DrivingRouteLine.DrivingStep) step).getInstructions()).toString();
			} else if (step instanceof WalkingRouteLine.WalkingStep) {
				nodeLocation = ((WalkingRouteLine.WalkingStep) step).getEntrace().getLocation();
				nodeTitle = ((WalkingRouteLine.WalkingStep) step).getInstructions();
				modecontent = new StringBuilder(String.valueOf(step_id + 1)).append(".")
						.append(((WalkingRouteLine.WalkingStep) step).getInstructions()).toString();
			} else if (step instanceof TransitRouteLine.TransitStep) {
				nodeLocation = ((TransitRouteLine.TransitStep) step).getEntrace().getLocation();
				nodeTitle = ((TransitRouteLine.TransitStep) step).getInstructions();
				modecontent = new StringBuilder(String.valueOf(step_id + 1)).append(".")
						.append(((TransitRouteLine.TransitStep) step).getInstructions()).toString();
			}
			// A step of an unmatched type leaves nothing to show, so the map and text stay as they
			// were.
			if (nodeLocation == null || nodeTitle == null) {
				return;
			}
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));
			tv_content.setText(modecontent);
		}
	}

	/**
	 * Lists steplist with nodeIndex preselected. A tap updates nodeIndex at once, even if the
	 * dialog is then cancelled.
	 */
	private void show_xiangqing_dialog() {
		String[] arrayFruit = new String[steplist.size()];
		steplist.toArray(arrayFruit);
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setSingleChoiceItems(arrayFruit, nodeIndex, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						nodeIndex = which;
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A refresh may have replaced route while the dialog was open, so the
						// index is checked against the current step count.
						if (nodeIndex < route.getAllStep().size()) {
							change_step(nodeIndex);
						} else {
							Toast.makeText(context, "路线规划已经改变，此操作无效", Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * The option index maps to seconds through Constant. A change is saved and stops any running
	 * refresh; the new interval applies the next time planning is started.
	 */
	private void show_zuizhong_time_dialog() {
		String[] arrayFruit = new String[] { "关闭自动刷新", "10秒", "30秒", "1分钟", "3分钟", "5分钟", "10分钟" };
		int id = Constant.update_time_to_id(update_time);
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("监控刷新间隔")
				.setSingleChoiceItems(arrayFruit, id, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.e("show_button2_page4_dialog", "id:" + String.valueOf(which));
						int select_time = Constant.id_to_update_time(which);
						if (select_time != update_time) {
							update_time = select_time;
							SharedPreferences sharedata = getSharedPreferences("sunstar", Context.MODE_PRIVATE);
							SharedPreferences.Editor sharedata1 = sharedata.edit();
							sharedata1.putInt("update_time", update_time);
							sharedata1.commit();
							if (timer != null) {
								// Shown only when a refresh was actually running;
								// cleanSendTimerTask runs either way.
								Toast.makeText(PageZuizongActivity.this, "刷新时间已经修改,关闭自动刷新", Toast.LENGTH_SHORT).show();
							}
							cleanSendTimerTask();
						}
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}
}
