/*
 * Shows one device's live position on a Baidu map and refreshes it on a repeating interval the
 * user picks. onCreate reads the device id and starting coordinates from the intent, centres the
 * map, loads the saved interval and starts polling through click_the_page1_button. Each tick posts
 * message 100 to the handler, which starts an HttpThread tied to code 36; case 36 parses the JSON
 * "ret" object into the info-window views and calls loction_show. loction_show moves the marker,
 * draws a segment from the previous fix, adds to the running distance and requests a reverse
 * geocode, whose result returns to the handler as message 1 and fills the address line. The
 * handler, the timer task and the geocoder callback share cur_car_location, licheng,
 * address_return and winpop_show.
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.sunstar.service.Constant;
import com.example.sunstar.tool.copy.HttpThread;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PageGenzongActivity extends Activity implements
		 OnGetGeoCoderResultListener{
	/**
	 * Activity reference kept for the Toasts raised inside the anonymous handler.
	 */
	Context context = this;
	ProgressDialog GPSLoadingBar;
	ImageButton button_back_page_alarm;
	// imageButton
	ImageButton button_mode_page1_alarm2;
	ImageButton button_update_page1_alarm2;
	TextView tv_imei;
	TextView tv_status;
	TextView tv_time;
	TextView tv_acc;
	TextView tv_licheng;
	TextView tv_address;
	ImageView back_buttom;

	boolean is_showing = false;
	/**
	 * Whether refreshes reopen the info window; the window's own back button clears it and a
	 * marker tap sets it again.
	 */
	boolean winpop_show = true;
	/**
	 * Refresh interval in seconds, read from preferences with a default of 30; zero or less means
	 * a single refresh with no timer.
	 */
	private int auto_time;

	String imei;
	LatLng cur_car_location;
	/**
	 * Previous fix, used with cur_car_location to measure and draw the latest leg.
	 */
	LatLng his_car_location;
	/**
	 * Accumulated distance in metres, since values of 1000 or more are shown divided by 1000 as
	 * km.
	 */
	double licheng;
	GeoCoder mSearch = null;
	MapView mMapView = null;
	BaiduMap mBaiduMap = null;
	private Marker changeMarker;
	View view;

	InfoWindow mInfoWindow;
	/**
	 * Set to null when a request starts and to the parsed fix in loction_show.
	 */
	LatLng point;
	/**
	 * Server-supplied "addr" held from case 36 until the reverse-geocode message appends it, then
	 * cleared so it is used once.
	 */
	String address_return = "";

	/**
	 * Reopens the last info window on any marker tap; returning true consumes the tap.
	 */
	BaiduMap.OnMarkerClickListener marker_listener = new BaiduMap.OnMarkerClickListener() {
		public boolean onMarkerClick(final Marker marker) {
			if (mInfoWindow != null) {
				winpop_show = true;
				mBaiduMap.showInfoWindow(mInfoWindow);
			}
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_genzong);
		button_back_page_alarm = (ImageButton) this
				.findViewById(R.id.button_back_page_alarm);
		// 主界面三个button
		button_mode_page1_alarm2 = (ImageButton) this
				.findViewById(R.id.button_mode_page1_alarm2);
		button_update_page1_alarm2 = (ImageButton) this
				.findViewById(R.id.button_update_page1_alarm2);
		// 设置button监听器
		button_back_page_alarm
				.setOnClickListener(new ButtomOnClickListener());
		// 主界面三个button监听
		button_mode_page1_alarm2.setOnClickListener(new ButtomOnClickListener());
		button_update_page1_alarm2
				.setOnClickListener(new ButtomOnClickListener());

		Intent intents = this.getIntent();
		Bundle bundle1 = intents.getExtras();
		// Extras are required: a null bundle would throw here, and a missing "la" or "lo" reads as
		// 0.0.
		imei = bundle1.getString("imei");
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMarkerClickListener(marker_listener);

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		// Inflated once and reused for every InfoWindow, so updating these TextViews changes what
		// the next window shows.
		view = (LinearLayout) getLayoutInflater().inflate(
				R.layout.infowindow_genzong, null);
		tv_imei = (TextView) view.findViewById(R.id.textView01);
		tv_status = (TextView) view.findViewById(R.id.textView2);
		tv_time = (TextView) view.findViewById(R.id.textView4);
		tv_acc = (TextView) view.findViewById(R.id.textView5);
		tv_licheng = (TextView) view.findViewById(R.id.textView6);
		tv_address = (TextView) view.findViewById(R.id.textView7);
		back_buttom = (ImageView) view.findViewById(R.id.map_back_button);
		back_buttom.setOnClickListener(new ButtomOnClickListener());
		double ila = bundle1.getDouble("la");
		double ilo = bundle1.getDouble("lo");

		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newLatLngZoom(new LatLng(ila, ilo), 16);
		mBaiduMap.setMapStatus(mMapStatusUpdate);

		SharedPreferences sharedata1 = this.getSharedPreferences("sunstar",
				30);
		auto_time = sharedata1.getInt("auto_time", 30);
		// Starts the first refresh with the stored interval.
		click_the_page1_button();
	}

	// 选择监控自动刷新间隔的单选对话框
	private void show_genzong_time_dialog() {
		// The preselected row comes from Constant.update_time_to_id(auto_time); a pick is mapped
		// back to seconds, saved under "auto_time", and the timer is restarted with the new value.
		final String[] arrayFruit = new String[] { "关闭自动刷新", "10秒", "30秒",
				"1分钟", "3分钟", "5分钟", "10分钟" };
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("监控刷新间隔")
				.setSingleChoiceItems(arrayFruit,
						Constant.update_time_to_id(auto_time),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Log.e("show_button1_page4_dialog",
										"id:" + String.valueOf(which));

								SharedPreferences sharedata1 = getSharedPreferences(
										"sunstar", 30);
								SharedPreferences.Editor sharedata = sharedata1.edit();
								sharedata.putInt("auto_time",
										Constant.id_to_update_time(which));
								sharedata.commit();// 提交
								auto_time = Constant
										.id_to_update_time(which);
								click_the_page1_button();
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();

	}

	/**
	 * Built when the activity is constructed, so its messages run on the main thread even when the
	 * timer thread sends them.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("handler", "msg.what=" + msg.what + " msg.obj" + msg.obj);
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				// Address text is the geocoder result (empty if null) followed by the server's
				// addr, and the window is rebuilt so the new text is shown.
				if (tv_address != null) {
					mBaiduMap.hideInfoWindow();
					tv_address.setText("地址:" + (msg.obj == null ? "" : msg.obj.toString())
							+ address_return);
					address_return = "";
					// The address belongs to the last fix; point is null while the next request runs.
					mInfoWindow = new InfoWindow(view, cur_car_location, -47);
					if (winpop_show)
						mBaiduMap.showInfoWindow(mInfoWindow);
				}
				break;
			// org.json getString and getInt throw JSONException for a missing key, so "delon",
			// "delat" and "radius" must be present even though their values are discarded; any
			// failure shows the toast and leaves the map unchanged.
			case 36:
				String result = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(result);
					String la = json.getJSONObject("ret").getString("la");
					String lo = json.getJSONObject("ret").getString("lo");
					String ststime = json.getJSONObject("ret").getString(
							"stsTime");
					String deviceSts = json.getJSONObject("ret").getString(
							"deviceSts");
					String speed = json.getJSONObject("ret").getString("speed");
					String accSts = json.getJSONObject("ret").getString(
							"accSts");
					json.getJSONObject("ret").getString("delon");
					json.getJSONObject("ret").getString("delat");
					json.getJSONObject("ret").getInt("radius");

					tv_imei.setText(imei);
					address_return = json.getJSONObject("ret")
							.getString("addr");
					tv_time.setText("时间:" + ststime);
					tv_acc.setText("ACC:"
							+ (accSts.equals("0") ? "熄火" : "点火"));

					// Codes 1, 2 and 0 add the time elapsed since stsTime via
					// Constant.check_time_to_now; code 3 shows speed instead.
					if (deviceSts.contentEquals("1")) {
						tv_status.setText("状态:已离线"
								+ Constant.check_time_to_now(ststime));
					} else if (deviceSts.contentEquals("2")) {
						tv_status.setText("状态:已过期"
								+ Constant.check_time_to_now(ststime));
					} else if (deviceSts.contentEquals("3")) {
						tv_status.setText("状态:行驶中(" + speed + "km/h)");
					} else if (deviceSts.contentEquals("0")) {
						tv_status.setText("状态:已静止"
								+ Constant.check_time_to_now(ststime));
					} else {
						tv_status.setText("状态:未知状态");
					}

					String defense = json.getJSONObject("ret").getString(
							"defense");
					if (defense.endsWith("0")) {

					}

					loction_show(la, lo);

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "定位数据有问题!", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 100:
				send_http_to_update_page1();
				break;
			}

			// Runs after every message type, so any open loading dialog closes once a response,
			// timeout or refresh is handled.
			if (GPSLoadingBar != null) {
				if (GPSLoadingBar.isShowing()) {
					GPSLoadingBar.dismiss();
				}
			}

		}
	};

	/**
	 * One class serves all four clickable views and dispatches on the view id.
	 */
	public class ButtomOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:" + String.valueOf(v.getId()));

			switch (v.getId()) {
			case R.id.button_back_page_alarm:
				setResult(1);
				finish();
				break;
			case R.id.map_back_button:
				if (mInfoWindow != null) {
					winpop_show = false;
					mBaiduMap.hideInfoWindow();
				}
				break;
			case R.id.button_mode_page1_alarm2:
				// Overlays and distance are reset, but cur_car_location is kept, so the next fix
				// draws and counts a segment from the old position.
				mBaiduMap.clear();
				licheng = 0;
				click_the_page1_button();
				break;
			case R.id.button_update_page1_alarm2:
				show_genzong_time_dialog();
				break;
			default:
				break;
			}
		}
	}

	private void send_http_to_update_page1() {
		Log.e("send_http_to_update_page1",
				"start to give the status of page1");

		// Clears the fix for the duration of the request; loction_show sets it again.
		point = null;
		Map params1 = new HashMap();
		params1.put("imei", imei);
		HttpThread httpthread = new HttpThread(params1, handler, 36);
		httpthread.start_http();
	}

	// ///////////////////////自动刷新功能的控制///////////////////////
	private Timer timer = null;
	private TimerTask mSendTimerTask = null;
	private boolean isAuto = false;

	/**
	 * A cancelled TimerTask cannot be scheduled again and a cancelled Timer accepts no tasks, so
	 * both are dropped and recreated on the next start.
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

	private void click_the_page1_button() {
		// Because the cleanup nulls both fields, the null checks below always create a fresh Timer
		// and task.
		cleanSendTimerTask();
		if (auto_time > 0) {
			if (timer == null) { // 第一次定义
				timer = new Timer();
			}
			if (mSendTimerTask == null) { // 第一次定义
				mSendTimerTask = new TimerTask() {
					// Runs on the Timer thread and only posts message 100, leaving the request and
					// UI work to the handler.
					public synchronized void run() {
						// 发送消息
						Message message = new Message();
						message.what = 100;
						handler.sendMessage(message);
					}
				};
			}

			if (timer != null && mSendTimerTask != null) {
				isAuto = true;
				// First tick after 1000 ms, then every auto_time seconds; for example 30 gives a
				// 30000 ms period.
				timer.schedule(mSendTimerTask, 1000, auto_time * 1000);
			}
		} else { // 只做一次局部更新
			Message message = new Message();
			message.what = 100;
			handler.sendMessage(message);
		}
	}

	// /////////////////////////////////////////////////////////////////////////

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so no further refresh messages are posted after the map is destroyed.
		cleanSendTimerTask();
		mSearch.destroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// Rebuilds the car marker at the last fix when the page returns to the foreground, but
		// only if one was placed before.
		if (changeMarker != null) {
			changeMarker.remove();
			if (cur_car_location != null) {
				LatLng latlng = cur_car_location;
				BitmapDescriptor icon_man = BitmapDescriptorFactory
						.fromResource(R.drawable.car_locate);
				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions().position(latlng)
						.anchor((float) 0.5, (float) 0.5).icon(icon_man);
				// 在地图上添加Marker，并显示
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
	 * Applies one fix: rotates current to previous, adds the leg length, redraws marker and
	 * camera, rebuilds the info window and asks for the address.
	 */
	public void loction_show(String la, String lo) {
		double ila = Double.parseDouble(la);
		double ilo = Double.parseDouble(lo);
		mBaiduMap.hideInfoWindow();
		point = new LatLng(ila, ilo);
		if (cur_car_location != null) {
			his_car_location = cur_car_location;
		}

		cur_car_location = point;

		if (cur_car_location != null && his_car_location != null) {
			double juli = DistanceUtil.getDistance(cur_car_location,
					his_car_location);

			licheng = licheng + juli;
			DecimalFormat df = new DecimalFormat("#.0");
			// DecimalFormat "#.0" keeps one decimal: 1340 m shows "1.3km", 850 m shows "850.0m".
			if (licheng >= 1000) {

				tv_licheng.setText("里程:"
						+ df.format(licheng / 1000) + "km");
			} else {
				if (licheng > 0) {
					tv_licheng.setText("里程:"
							+ df.format(licheng) + "m");
				} else {
					tv_licheng.setText("里程:0m");
				}
			}
			// 构建折线点坐标
			List<LatLng> pts = new ArrayList<LatLng>();
			pts.add(cur_car_location);
			pts.add(his_car_location);

			OverlayOptions ooPolyline = new PolylineOptions().width(10)
					.color(0xAAFF0000).points(pts);
			mBaiduMap.addOverlay(ooPolyline);
		} else {
			tv_licheng.setText("里程:0m");
		}

		// Only one car marker is kept; the previous one is removed before the new one is added.
		if (changeMarker != null)
			changeMarker.remove();
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.car_locate);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point)
				.anchor((float) 0.5, (float) 0.5).icon(bitmap);
		// 在地图上添加Marker，并显示
		changeMarker = (Marker) mBaiduMap.addOverlay(option);
		MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(16)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);

		// Window anchored at the new fix with a y offset of -47; it is shown only while
		// winpop_show is true.
		mInfoWindow = new InfoWindow(view, point, -47);
		if (winpop_show)
			mBaiduMap.showInfoWindow(mInfoWindow);

		// A latitude or longitude below 1, such as the 0.0 of an empty fix, skips the geocoder and
		// shows a fixed message.
		if (ila < 1 || ilo < 1) {
			tv_address.setText("此处无法获取中文地址");
		} else {
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// The geocoder result is forwarded as message 1 so the address update runs on the
		// handler's thread; a null address is handled there.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = result.getAddress();
		handler.sendMessage(msg);
	}

}
