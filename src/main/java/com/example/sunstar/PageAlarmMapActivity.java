/*
 * Shows one alarm on a Baidu map. onCreate reads the alarm from the launching intent's extras,
 * fills a custom info window, places a marker at the alarm position and centres the map there at
 * zoom 16. When both coordinates are at least 1, it starts two asynchronous lookups: a reverse
 * geocode for the street address, and a nearby POI search that steps through keywords and then
 * wider radii until a landmark is found. Both results land in the shared fields mainaddress and
 * poiaddress. Each result rebuilds the address line from both fields and re-shows the info window,
 * so the text is complete once both have arrived, in either order.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

public class PageAlarmMapActivity extends Activity implements OnGetGeoCoderResultListener{
	private ProgressDialog GPSLoadingBar;
	ImageButton button_back_page_alarm;
	Context context = this;  
	ImageView back_buttom;
	TextView tv_imei,tv_state,tv_time,tv_acc,tv_licheng,tv_address;
	View view;//地图自动弹出的信息窗口layout
	LocationClient MLocationClient;
	InfoWindow mInfoWindow;
	boolean is_showing = false;
	GeoCoder mSearch = null; 
	MapView mMapView = null; 
	BaiduMap mBaiduMap = null;
	LatLng point;
	String lixiantime1;
	Date lixiantime2,nowdate;
	private Handler handler = new Handler() {//用于异步刷新ui
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("handler", "msg.what="+msg.what+" msg.obj"+msg.obj);
			// Only what=1 is handled; it is sent by onGetReverseGeoCodeResult with the address
			// string as obj.
			switch (msg.what) {
			case 1:	
				mainaddress = msg.obj.toString();
				tv_address.setText("地址:"+mainaddress+poiaddress);
				UpdateThemInfoWindow();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_alarmmap);//导入布局
		
		button_back_page_alarm = (ImageButton) findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		// The extras must hold name, content, time, la and lo; depending on the alarm kind,
		// accsts, deviceSts, speed and overSpeed are read too, and a missing one fails at the
		// equals, contentEquals or parseDouble call that uses it.
		Bundle bundle = this.getIntent().getExtras();//获取传过来的告警数据
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMarkerClickListener(marker_listener);
		
		mSearch = GeoCoder.newInstance();//此处异步获取经纬度对应的中文地址
		mSearch.setOnGetGeoCodeResultListener(PageAlarmMapActivity.this);
		
		view = (LinearLayout) this.getLayoutInflater().inflate(R.layout.infowindow_genzong, null);
		RelativeLayout popView = (RelativeLayout) view.findViewById(R.id.popView);//设置弹出窗口的透明度
		popView.getBackground().setAlpha(100);
		
		tv_imei = (TextView) view.findViewById(R.id.textView01);
		tv_state = (TextView) view.findViewById(R.id.textView2);
		tv_time = (TextView) view.findViewById(R.id.textView4);
		tv_acc = (TextView) view.findViewById(R.id.textView5);
		tv_licheng = (TextView) view.findViewById(R.id.textView6);
		tv_address = (TextView) view.findViewById(R.id.textView7);
		
		tv_imei.setText(bundle.getString("name"));//设备名字
		
		// The content is matched by substring in this order, so only the first matching alarm kind
		// applies; the final else covers every other kind and fills both the state and ACC lines.
		if(bundle.getString("content").contains("离线")) {//如果是离线告警，那么状态和点火隐藏
			tv_state.setVisibility(View.GONE);
			tv_acc.setVisibility(View.GONE);
		}
		else if(bundle.getString("content").contains("出围栏报警")) {
			tv_state.setVisibility(View.GONE);
			// An accsts of "0" selects one ACC label, and any other value selects the other.
			if(bundle.getString("accsts").equals("0"))
				tv_acc.setText("ACC:"+"开启");
			else tv_acc.setText("ACC:"+"点火");
		}
		else if(bundle.getString("content").contains("语音报警")){
			tv_state.setVisibility(View.GONE);
			tv_acc.setVisibility(View.GONE);
		}
		else {
			String deviceSts= bundle.getString("deviceSts");//状态信息
			// Codes 1, 2, 3 and 0 map to offline, expired, moving (with speed) and stopped; any
			// other value shows an unknown state.
			if(deviceSts.contentEquals("1")) tv_state.setText("状态:离线");
			else if(deviceSts.contentEquals("2")) tv_state.setText("状态:过期");
			else if(deviceSts.contentEquals("3")) tv_state.setText("状态:"+"行驶中("+bundle.getString("speed")+"km/h)");
			else if(deviceSts.contentEquals("0")) tv_state.setText("状态:静止");
			else tv_state.setText("状态:未知状态");
			
			if(bundle.getString("accsts").equals("0"))
				tv_acc.setText("ACC:"+"开启");
			else tv_acc.setText("ACC:"+"点火");
		}
		
		String contentstr = bundle.getString("content");//告警内容
		// A speeding alarm replaces the shown content with the limit and current speed and hides
		// the ACC line, overriding whatever the branch above set for it.
		if(contentstr.contains("超速报警")) {
			contentstr="超速报警(设定超速速度:"+bundle.getString("overSpeed")+"km/h,当前速度:"+bundle.getString("speed")+"km/h)";
			tv_acc.setVisibility(View.GONE);
		}	
		tv_licheng.setText(contentstr);   
		tv_time.setText("时间:"+bundle.getString("time"));//时间信息
		
		back_buttom = (ImageView) view.findViewById(R.id.map_back_button);//返回按钮事件
		// The same listener class serves the page's back button and this close icon inside the
		// info window, and tells them apart by view id.
		back_buttom.setOnClickListener(new ButtomOnClickListener()); 
		
		double ila = Double.parseDouble(bundle.getString("la"));  //纬度
		double ilo = Double.parseDouble(bundle.getString("lo")); //经度	
		point = new LatLng(ila, ilo);
		
		// A latitude or longitude below 1 counts as no usable position, so no lookups start and
		// poiSearch stays null, which is why onDestroy checks it.
		if(ila<1||ilo<1)
		{
			tv_address.setText("此处无法获取中文地址");
		}
		else
		{
			searchby_init();
			// step is still 0 here, so the first query uses the first keyword at the initial 500 m
			// radius.
			nearbySearch(point, keyword[step], radius);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
		}

		//覆盖图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.car_locate);
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		mBaiduMap.addOverlay(option);
		
		//设置地图中心点及缩放倍数
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
				new MapStatus.Builder().target(point).zoom(16).build());
		mBaiduMap.setMapStatus(mMapStatusUpdate);

		//弹出自定义信息窗口
		mInfoWindow = new InfoWindow(view,point,-47);//-47用来设置点的位置，值越大，弹出框离点越远。
		mBaiduMap.showInfoWindow(mInfoWindow);
	} 
	
	BaiduMap.OnMarkerClickListener marker_listener = new BaiduMap.OnMarkerClickListener() {  
		@Override  
		public boolean onMarkerClick(Marker marker) {  
			// Tapping the marker re-shows the current info window, for example after it was closed
			// with its close icon.
			if (mInfoWindow != null) {
				mBaiduMap.showInfoWindow(mInfoWindow);
			}
			return true;
		}  
	};  

	public class ButtomOnClickListener implements View.OnClickListener {//点击事件
		@Override
		public void onClick(View v) {
			Log.e("ButtomOnClickListener","id:"+String.valueOf(v.getId()));
			switch (v.getId()) {
			case R.id.button_back_page_alarm:
				// Result code 1 is returned to the launching activity before closing.
				setResult(1); 
				finish();
				break;
			case R.id.map_back_button:
				if (mInfoWindow != null) {
					mBaiduMap.hideInfoWindow();
				}			
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (poiSearch != null)
			poiSearch.destroy();
		mSearch.destroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must receive the activity's lifecycle calls to pause and resume its
		// rendering.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {//根据经纬度获取中文地址
		//获取反向地理编码结果		
		// A failed geocode (e.g. no network) carries no address, so the address line keeps its text.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		Message msg = new Message();
		msg.what = 1;
		// The address is handed to the handler rather than written to the view here.
		msg.obj=result.getAddress();
		handler.sendMessage(msg);
	}  
	
	class MyPoiOverlay extends PoiOverlay {//POI覆盖物，点击时不做额外处理
		public MyPoiOverlay(BaiduMap baiduMap) { 
			super(baiduMap);  
		}  

		@Override  
		public boolean onPoiClick(int index) {
			// Runs the overlay's default click handling, then reports the tap as handled.
			super.onPoiClick(index);  
			return true;  
		}  
	} 
	private String poiaddress = "";
	private String mainaddress = "";
	//周边POI搜索
	private PoiSearch poiSearch = null;
	private  void searchby_init()
	{
		poiSearch = PoiSearch.newInstance();
		// Must run before nearbySearch, which calls poiSearch without a null check.
		poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
	}
	OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {

		@Override
		public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
			if (poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR) {
				  Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT)
                  .show();
          } else {
              Toast.makeText(context,
                      poiDetailResult.getName() + ": "
                              + poiDetailResult.getAddress(), Toast.LENGTH_LONG)
                      .show();
          }
		}

		@Override
		public void onGetPoiResult(PoiResult poiResult) {
			if(GPSLoadingBar!=null&&GPSLoadingBar.isShowing())//如果正在加载GPS信息，那么取消
			{
				GPSLoadingBar.dismiss();
			}
			// Each miss with step below 5 searches keyword[step] and then increments step. The
			// sixth straight miss finds step at 5, so step resets to 0, the radius grows from 500
			// to 1000 m, and the search starts over with the first keyword. Once a cycle ends with
			// the radius at 100000 m, a not-found toast is shown and searching stops.
			if(poiResult==null||poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND)
			{
				Log.e("RESULT_NOT_FOUND", "step="+String.valueOf(step)+" radius="+String.valueOf(radius));
				if(step<keywordsize)
				{
					nearbySearch(point, keyword[step], radius);
					step++;
				}
				else
				{
					step=0;
					if(radius<100000)
					{
						radius+=500;
						nearbySearch(point, keyword[step], radius);
					}
					else
					{
						Toast.makeText(context, "未找到结果", Toast.LENGTH_LONG).show();
					}
				}

			}
			else if(poiResult.error == SearchResult.ERRORNO.NO_ERROR)
			{
				// Only the first returned POI is used as the landmark.
				PoiInfo poiresult = poiResult.getAllPoi().get(0);
				DecimalFormat    df   = new DecimalFormat(".##");//保留两位小数
				// The distance is in metres; with the ".##" pattern, 123.456 prints as 123.46.
				double juli=DistanceUtil.getDistance(point, poiresult.location);//计算距离
				poiaddress="(距离"+poiresult.address+"约"+df.format(juli)+"米)";
				Log.e("poiaddress", poiaddress);	
				// The line is rebuilt from both parts, as in the handler, so a street address that
				// arrived earlier is kept.
				tv_address.setText("地址:"+mainaddress+poiaddress);
				UpdateThemInfoWindow();
			}
		}
		
	};

	private int radius = 500;//设置逆地址的初始周围搜索半径为500米
	private String[] keyword = {"ATM","医院","酒店","饭店","加油站"};//设置筛选关键字
	private int keywordsize = keyword.length;//筛选关键字的个数
	private int step = 0;//当前搜索的关键字序号

	private void nearbySearch(LatLng latlong_poi, String set_keyword, int set_radius)
	{
		if(latlong_poi == null)
		{
			Toast.makeText(context, "定位数据LatLng为null出错", Toast.LENGTH_SHORT).show();
			return;
		}
		// poiaddress is cleared so that the next rebuild of the address line, for example by the
		// geocode handler, carries no landmark from an earlier search.
		poiaddress="";
		PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
		nearbySearchOption.location(latlong_poi);
		nearbySearchOption.keyword(set_keyword);
		nearbySearchOption.radius(set_radius);
		// Up to 10 results per page are requested, though only the first is read.
		nearbySearchOption.pageCapacity(10);
		poiSearch.searchNearby(nearbySearchOption);
	}
	
	private void UpdateThemInfoWindow()//用于刷新地图上的弹出框
	{
		if (mInfoWindow != null) {
			mBaiduMap.hideInfoWindow();
		}
		// A new InfoWindow is built over the same view and point, so the text already written into
		// the view's TextViews appears on the map.
		mInfoWindow = new InfoWindow(view,point,-47);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
}
