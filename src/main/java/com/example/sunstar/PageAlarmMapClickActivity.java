/*
 * Shows one alarm on a Baidu map. It reads the alarm's fields from the launching intent's extras
 * and fills a translucent info card. It then puts a car marker at the alarm's coordinates and
 * centres the map on it at zoom 16. For usable coordinates it starts two asynchronous lookups
 * together: a reverse geocode whose address reaches the card through the handler, and a nearby POI
 * search that works through a keyword list and widens its radius until something is found. The
 * address line is always mainaddress followed by poiaddress, and each result rebuilds the info
 * window. onNewIntent reruns the whole setup for a newer alarm, so per-alarm state is reset in
 * init_date.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.DecimalFormat;
import java.util.Date;

public class PageAlarmMapClickActivity extends Activity implements OnGetGeoCoderResultListener{
	Context context =PageAlarmMapClickActivity.this;
	ImageButton button_back_page_alarm;
	//返回按钮
	ImageView back_buttom;
	//地图部分定义
	View view;
	//view是标记悬浮框的背景
	boolean is_showing=false;
	InfoWindow mInfoWindow;//定义一个悬浮框
	
	LatLng point;
	GeoCoder mSearch = null;
	MapView mMapView = null;
	BaiduMap mBaiduMap = null;
	String lixiantime1;
	Date lixiantime2;
	Date nowdate;
	private ProgressDialog GPSLoadingBar;
	TextView tv_imei;
	TextView tv_state;
	TextView tv_acc;
	TextView tv_licheng;
	TextView tv_time;
	TextView tv_address;
	LocationClient MLocationClient;
	/**
	 * Built while the activity is constructed, so messages run on the main thread where the card
	 * views may be touched. Only what 1 is handled: the geocoded address replaces mainaddress, is
	 * joined with whatever poiaddress holds at that moment, and the card is rebuilt so the map
	 * shows the new text.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("handler", "msg.what="+ msg.what+" msg.obj"+msg.obj);

			switch (msg.what) {
			case 1:
					mainaddress = msg.obj.toString();
				tv_address.setText("地址:" + mainaddress+poiaddress);
				UpdateThemInfoWindow();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Tapping the marker reshows the last built card, for example after the card's own back button
	 * hid it; returning true consumes the tap.
	 */
	BaiduMap.OnMarkerClickListener marker_listener = new BaiduMap.OnMarkerClickListener(){
		@Override
		public boolean onMarkerClick(Marker marker) {
			if(mInfoWindow!=null){ 
				mBaiduMap.showInfoWindow(mInfoWindow);
			}		
			return true;
		}
		
	};
	
    
	private PoiSearch poiSearch = null;
	OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiResult(PoiResult poiResult) {
			if(GPSLoadingBar!=null&&GPSLoadingBar.isShowing()){
				GPSLoadingBar.dismiss();  				
			}
			// A miss searches keyword[step] and then advances step. Once step reaches keywordsize,
			// step returns to 0 and the radius grows by 500 metres before searching again. For
			// example, after the fifth keyword misses at 500 m, the next query is keyword[0] at
			// 1000 m. The chain ends with a toast when the keywords run out with radius already at
			// 100000. Error codes other than these two end the chain silently.
			if (poiResult == null|| poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				Log.e("RESULT_NOT_FOUND", "step="+step+" radius="+radius);
				// 依次换关键字搜索，关键字用完后扩大半径重新开始
				if(step<keywordsize){
					nearbySearch(point,keyword[step],radius);
					step++;
				}else{
					step=0;
					if(radius<100000){
						radius=radius+500;
						nearbySearch(point,keyword[step],radius);
					}else{
						Toast.makeText(context, "未找到结果", Toast.LENGTH_LONG).show();
					}
				}
				return;
			}
			if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
					// Only the first POI of the page is used. Its distance is in metres, and ".##"
					// keeps at most two decimals, so 123.456 becomes "123.46" and 0.5 becomes
					// ".5".
					PoiInfo poiresult = poiResult.getAllPoi().get(0);
					DecimalFormat df = new DecimalFormat(".##");
					double juli = DistanceUtil.getDistance(point, poiresult.location);
					poiaddress = "(距离"+poiresult.address + "约" + df.format(juli) +"米)";      
			        Log.e("poiaddress", poiaddress);      
			        tv_address.setText("地址:" + mainaddress+poiaddress);
					UpdateThemInfoWindow();
			}
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
			if (poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(context, "抱歉，未找到结果",Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, poiDetailResult.getName() + ": "+ poiDetailResult.getAddress(), Toast.LENGTH_LONG).show();
			}
		}
	};
    
    /**
     * The two address parts are kept apart because they arrive from different callbacks in either
     * order.
     */
    private String poiaddress = "";
    private String mainaddress = "";
	private int radius=500;
	/**
	 * Array order is search order, step indexes the next keyword, and radius is in metres.
	 */
	private String[] keyword = { "ATM","医院","酒店","饭店","加油站"};
	private int keywordsize = keyword.length;
	private int step=0;
    
    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.page_alarmmap);
		// 初始化控件页面
		button_back_page_alarm = (ImageButton) findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMarkerClickListener(marker_listener);
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		//显示地图信息悬浮框
		view = (LinearLayout) getLayoutInflater().inflate(
				R.layout.infowindow_genzong, null);
			RelativeLayout popView = (RelativeLayout) view
					.findViewById(R.id.popView);
			// 100 of 255 leaves the card background about 39% opaque.
			popView.getBackground().setAlpha(100);//0~255透明度值
		//标记悬浮框定义完成
		tv_imei = (TextView) view.findViewById(R.id.textView01);
		tv_state = (TextView) view.findViewById(R.id.textView2);
		tv_time = (TextView) view.findViewById(R.id.textView4);
		tv_acc = (TextView) view.findViewById(R.id.textView5);
		tv_licheng = (TextView) view.findViewById(R.id.textView6);
		tv_address = (TextView) view.findViewById(R.id.textView7);
		
		processExtraData();
	}
	private void processExtraData() {
		Intent intents = getIntent();
		Bundle bundle = intents.getExtras();
		init_date(bundle);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes processExtraData read the new alarm's extras instead
		// of the first one's.
		setIntent(intent);
		processExtraData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// poiSearch stays null when the coordinates were below 1, because no search was ever
		// created then.
		if(poiSearch != null){
		poiSearch.destroy();}
		mSearch.destroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// for bmapView
		
		setMapVweRusume();
	}

	public void setMapVweRusume() {
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
 
	/**
	 * Shared by the page's back button, which returns result code 1 and closes, and the card's
	 * map_back_button, which only hides the card while the marker stays tappable.
	 */
	public  class  ButtomOnClickListener implements  View.OnClickListener{
		@Override
		public  void  onClick(View v){
			Log.e("ButtomOnClickListener", "id:"+String.valueOf(v.getId()));
			  switch (v.getId()) {
			case R.id.button_back_page_alarm:
				setResult(1);
				finish();
				break;
			case R.id.map_back_button:
				if(mInfoWindow!=null){ 
					mBaiduMap.hideInfoWindow();
				}
				break;
			default:
				break;
			}
			
		}
	}
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed geocode (e.g. no network) carries no address, so the address line keeps its text.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		// what 1 is the code the handler expects, so the address is applied on the main thread.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = result.getAddress();
		handler.sendMessage(msg);			
	}
	private void searchby_init(){
		// An earlier alarm's search is dropped, so its results do not go on searching around this one.
		if(poiSearch != null){
			poiSearch.destroy();
		}
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
	}
	
	private void nearbySearch(LatLng latlong_poi,String set_keyword,int set_radius){
		if(latlong_poi==null){
			Toast.makeText(context, "定位数据LatLng为null出错", Toast.LENGTH_SHORT).show();
		}else{
			// Clearing poiaddress first means a distance from an earlier hit is not shown while
			// this query is pending. A null point shows a toast and starts no query, which also
			// ends any retry chain.
			poiaddress = "";
			PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
			nearbySearchOption.location(latlong_poi);
			nearbySearchOption.keyword(set_keyword);
			nearbySearchOption.radius(set_radius);
			nearbySearchOption.pageCapacity(10);
			poiSearch.searchNearby(nearbySearchOption);
		}
	}
	
	/** 
	 *更新标记卡片信息
	 */		
	private void UpdateThemInfoWindow(){		
		// The old card is hidden before a new one is shown at the same point with the same -47
		// offset used in init_date, so only one card is visible.
		if(mInfoWindow!=null){ 
			mBaiduMap.hideInfoWindow();
		}
		mInfoWindow = new InfoWindow(view,point,-47);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
	
	class MyPoiOverlay extends PoiOverlay {
		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}
		@Override
		public boolean onPoiClick(int index) {
			// Delegates the tap to PoiOverlay and reports it as handled.
			super.onPoiClick(index);
			return true;
		}
	}

	private void init_date(Bundle bundle1){
		// Visibility is reset first because the branches below only ever hide views.
		tv_imei.setText(bundle1.getString("name")); 
		// An earlier alarm (onNewIntent) may have hidden these.
		tv_state.setVisibility(android.view.View.VISIBLE);
		tv_acc.setVisibility(android.view.View.VISIBLE);
		// The branches test content in order and the first match wins. Only the last branch fills
		// the state line. The offline and voice alarms hide both state and ACC, while the fence
		// alarm keeps ACC.
		if (bundle1.getString("content").contains("离线") ) {
			tv_state.setVisibility(android.view.View.GONE);
			tv_acc.setVisibility(android.view.View.GONE);
		} else if (bundle1.getString("content").contains("出围栏报警") ) {
			tv_state.setVisibility(android.view.View.GONE);
			// accsts "0" gives one label and any other value gives the other, so these extras must
			// carry accsts.
			tv_acc.setText("ACC:" + (bundle1.getString("accsts").equals("0")?"开启":"点火"));
		} else if (bundle1.getString("content").contains("语音报警") ) {
			tv_state.setVisibility(android.view.View.GONE);
			tv_acc.setVisibility(android.view.View.GONE);
		} else {
			String deviceSts;
			deviceSts = bundle1.getString("deviceSts");	
			// deviceSts codes 0 to 3 each have a label, and only code 3 adds the speed. Any other
			// value shows the unknown state.
			if(deviceSts.contentEquals("1")) 
				tv_state.setText("状态:离线");	
			else if(deviceSts.contentEquals("2")) 
				tv_state.setText("状态:过期");	
			else if(deviceSts.contentEquals("3")) 
				tv_state.setText("状态:行驶中("+bundle1.getString("speed")+"km/h)");
			else if(deviceSts.contentEquals("0")) 
				tv_state.setText("状态:静止");		
			else 
				tv_state.setText("状态:未知状态");	
			tv_acc.setText("ACC:" + (bundle1.getString("accsts").equals("0")?"开启":"点火"));
		}		
		String contentstr =  bundle1.getString("content");
		// Overspeed alarms replace the content text with the configured and current speeds and
		// hide ACC, even when a branch above had shown it.
		if (contentstr.contains("超速报警") ) {
			contentstr = "超速报警(设定超速速度:"+bundle1.getString("overSpeed")+"km/h,当前速度:"+bundle1.getString("speed")+"km/h)";
			tv_acc.setVisibility(android.view.View.GONE);
		}
		tv_licheng.setText(contentstr);
		tv_time.setText("时间:"+bundle1.getString("time"));
		//地图部分
		back_buttom = (ImageView) view.findViewById(R.id.map_back_button);
		back_buttom.setOnClickListener(new ButtomOnClickListener());
		// la and lo must be numeric strings, because parseDouble throws on null or malformed text.
		double ila = Double.parseDouble(bundle1.getString("la"));
		double ilo = Double.parseDouble(bundle1.getString("lo"));
		point = new LatLng(ila, ilo);	
		
		// A coordinate below 1 on either axis, such as la 0 with lo 0, is treated as having no
		// fix. No lookups are started, but the marker and map still move to that point.
		if(ila<1||ilo<1){
			tv_address.setText("此处无法获取中文地址");
		}else{
			searchby_init();
			// Both are reset so the new alarm's chain starts again at keyword[0] within 500 m.
			step=0;
			radius=500;
			// An earlier alarm's address is not kept while this one's searches run.
			mainaddress = "";
			tv_address.setText("");
			// Both lookups run at once and may answer in either order, which is why each callback
			// rebuilds the card with both address parts.
			nearbySearch(point, keyword[step],radius );		
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
		}	
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.car_locate);
		OverlayOptions option = new MarkerOptions().position(point)
				.icon(bitmap);
		// An earlier alarm's marker (onNewIntent) is cleared first.
		mBaiduMap.clear();
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);      
		// 生成一个地图状态对象
		MapStatus mMapStatus = new MapStatus.Builder().target(point)
				.zoom(16).build();
		// 定义地图状态对象操作信息
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		// 改变地图状态
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		// This first card shows the alarm fields before any address has arrived.
		mInfoWindow = new InfoWindow(view,point,-47);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
	 
}
