/*
 * Shows one tracked device on a Baidu map, with a slide-up info panel, and lets the user step
 * through the devices held in the application's item list, locate themselves and plan a driving
 * route to the device. The launching bundle carries a first JSON reply that fills the panel and
 * draws the marker through loction_show. Later replies come from HttpThread: what 54 and 10 arrive
 * on handler, and a Timer started in onResume polls through handler_backgroud_location every 10 s.
 * loction_show also starts a reverse geocode, and its result returns as handler message 1 to fill
 * the address line. selectItem indexes both markerlist and app.getUser_itemList(), so those two
 * lists have to stay aligned by position.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.example.sunstar.service.Constant;
import com.example.sunstar.tool.copy.HttpThread;
import com.example.sunstar.tool.copy.ShareDailog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the geocoder result listener so that onCreate can register the activity itself with
 * mSearch2; the reverse-geocode answer then arrives in onGetReverseGeoCodeResult.
 */
public class PageMapActivity extends Activity implements OnGetGeoCoderResultListener{
	ImageView back_buttom;
	RelativeLayout toplay;
	ImageView direction_button;
	Button left_button,right_button,mid_button,setting_button,share_button;
	ImageButton homeButton,alarmButton;
	ProgressDialog GPSLoadingBar;
	Context context=this;
	private Context mContext;
	/**
	 * address_return holds the server's "addr" text from the latest location reply; handler case 1
	 * appends it after the geocoder address and then empties it, so it is shown at most once per
	 * geocode result.
	 */
	String imei,name,address_return;
	private String password,devicetype,type,loginNo,username;
	TextView tv_acc,tv_imei,tv_status,tv_time,tv_address,tv_valt,tv_power,tv_type,tv_signaltime,mpopview;
	RelativeLayout popView;
	InfoWindow mInfoWindow1;
	/**
	 * cur_car_location is set by loction_show and is the route destination; cur_people_location is
	 * set by each location fix and is the route start; point is the last drawn car position,
	 * compared by the background poll to skip unchanged replies.
	 */
	LatLng cur_car_location,cur_people_location,point;
	private String topright;
	/**
	 * Finger positions recorded by the popView touch listener; ACTION_UP compares the Y values to
	 * decide whether the swipe was up or down.
	 */
	float mPosX, mPosY, mCurPosX, mCurPosY;
	/**
	 * Index shared by markerlist and the application item list; it can become -1 when a clicked
	 * marker has no "id" extra, and clickUpOrDownLay treats -1 as 0.
	 */
	private int  selectItem;  //选择的查看其他车辆的ID
	
	GeoCoder mSearch2 = null; 
	MapView mMapView = null; 
	BaiduMap mBaiduMap = null;
	private LinearLayout changeLay,upLay,downLay,zoominLay,zoomoutLay;
	private MapApplication app;
	/**
	 * Car marker used only when markerlist has no entry for selectItem; loction_show removes it
	 * before drawing a new one so that just one such marker is on the map.
	 */
	private Marker changeMarker;
	/**
	 * The electronic-fence circle from radius_show, kept so that the next loction_show can remove
	 * it before drawing again.
	 */
	private Overlay mpolygonOption;
	//地图上所有车辆marker的列表
	private ArrayList<Marker> markerlist;
	Button button_update_page_alarm;
	ImageButton button_back_page_alarm;
	RadioButton RadioButton_right,RadioButton_left;
	/**
	 * Default marker click handler. Each marker carries its list index under "id", set by
	 * Init_The_MarkerList or loction_show, so a click maps back to the matching application list
	 * entry. onGetDrivingRouteResult replaces this listener with the route overlay, and
	 * map_back_button sets it again.
	 */
	BaiduMap.OnMarkerClickListener marker_listener=new BaiduMap.OnMarkerClickListener() {
		
		@Override
		public boolean onMarkerClick(Marker marker) {
			// Toggles the panel, so clicking a marker while the panel is open hides it.
			showPopView();
			Bundle bundle=marker.getExtraInfo();
			selectItem=bundle.getInt("id",-1);
			Log.e("onMarkerClick", String.valueOf(selectItem));
			updateSelectCar(selectItem);
			return true;
		}
	};
	
	/**
	 * Main-thread receiver for HttpThread replies and geocoder results: what 1 is an address, 10
	 * is device details and 54 is a location reply. Other codes fall to default. Every message,
	 * whatever its code, ends by dismissing GPSLoadingBar.
	 */
	private Handler handler = new Handler(){
		
		 public void handleMessage(Message msg)
		 {
			 super.handleMessage(msg);
			 Log.e("handler", "msg.what="+msg.what+" msg.obj"+msg.obj);
			  switch(msg.what)
		      {
		      //处理反向地理编码得到的地址
		      case 1:
		    	  // The geocoder address may be null, and then only the server address is shown.
		    	  // Example: geocoder "A" and addr "B" display the label followed by "AB".
		    	  // address_return is then cleared so that a later geocode result does not append
		    	  // B again.
		    	  tv_address.setText("地址:"+(msg.obj==null ? "" : msg.obj.toString())+address_return);
		    	  address_return="";
		    	  mBaiduMapInfoUpdate();
		          break;
		      case 10:
		    	  JSONObject result;
		    	try {
		    		result = new JSONObject(msg.obj.toString());
		    		Intent intent10 = new Intent();   
			        Bundle bundle10 = new Bundle();  
					bundle10.putString("imei",result.getJSONObject("ret").getString("imei"));
					bundle10.putString("enableDate",result.getJSONObject("ret").getString("enableDate"));
					bundle10.putString("carNumber",result.getJSONObject("ret").getString("carNumber"));
					bundle10.putString("name",result.getJSONObject("ret").getString("name"));
					bundle10.putString("ICCID",result.getJSONObject("ret").getString("ICCID"));
					// Strips the label before the first colon, so "地址:xyz" sends "xyz". Because
					// the test is indexOf > 0, text with no colon, or with a colon at position 0,
					// is sent whole.
					String addrees_str=tv_address.getText().toString();
					if(addrees_str.indexOf(":")>0){
						bundle10.putString("address", addrees_str.substring(addrees_str.indexOf(":")+1,addrees_str.length()));
					}else{
						bundle10.putString("address",addrees_str);
					}
					
					bundle10.putString("platformExpire",result.getJSONObject("ret").getString("platformExpire"));
					bundle10.putString("userExpire",result.getJSONObject("ret").getString("userExpire"));
					bundle10.putString("deviceSim",result.getJSONObject("ret").getString("deviceSim"));
					bundle10.putString("model",result.getJSONObject("ret").getString("model"));
					bundle10.putString("version",result.getJSONObject("ret").getString("version"));
					bundle10.putString("overSpeed",result.getJSONObject("ret").getString("overSpeed"));

			        intent10.putExtras(bundle10);
			        intent10.setClass(PageMapActivity.this, PageMapDeviceDataActivity.class);  
			        // Request code 5; onActivityResult passes every result to the Tencent SDK and
			        // reads nothing else from it.
			        startActivityForResult(intent10, 5); 
		    		
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(context, "设备详情数据有问题!", Toast.LENGTH_SHORT).show();
				}
		    	 
		          break;
			  // Reply to update_loction. Unlike the background poll, this refreshes the panel and
			  // redraws even when the position has not changed. A missing key throws
			  // JSONException, which is reported with a toast and leaves the panel partly filled.
			  case 54:  //得到GPS定位数据的返回处理
				 
				 try {
						result = new JSONObject(msg.obj.toString());
						String la=result.getJSONObject("ret").getString("la");
						String lo=result.getJSONObject("ret").getString("lo");
						String ststime=result.getJSONObject("ret").getString("stsTime");
						String devSts=result.getJSONObject("ret").getString("deviceSts");
						String speed=result.getJSONObject("ret").getString("speed");
						String acc=result.getJSONObject("ret").getString("accSts");
						String delon=result.getJSONObject("ret").getString("delon");
						String delat=result.getJSONObject("ret").getString("delat");
						int radius=result.getJSONObject("ret").getInt("radius");
						address_return=result.getJSONObject("ret").getString("addr");
						//显示设备名称（长度为0为设备imei号）
						name=result.getJSONObject("ret").getString("name");
						tv_imei.setText(name.length()==0 ? imei:name);
						tv_signaltime.setText("信号:"+result.getJSONObject("ret").getString("signalTime"));
						//当电量为 －1的时候，说明没有传递这个数值
						int power=result.getJSONObject("ret").getInt("power");
						// Here a power of 0 is also shown as not uploaded, not just -1; the other
						// two parsers use checkifunupdate, which treats only the string "-1" that
						// way.
						if(power>0){
							tv_power.setText("电量:"+power+"%");
						}else{
							tv_power.setText("电量:未上传");
						}
						
						tv_valt.setText("电压:"+result.getJSONObject("ret").getString("valt")+"V");
						tv_time.setText("定位:"+ststime);
						tv_type.setText("类型:"+returnthestringbytype(result.getJSONObject("ret").getString("type")));
						//显示LX界面的显示区域
						if(devicetype.contains("LX_")){
							String model1=result.getJSONObject("ret").getString("model1");
							String model2=result.getJSONObject("ret").getString("model2");
							String mode=result.getJSONObject("ret").getString("mode");
							tv_acc.setText("模式:"+mode+"(1/"+model1+" 2/"+model2+"h)");
						}else{
							tv_acc.setText("ACC:"+(acc.equals("0")?"开启":"点火"+" (布防半径:"+String.valueOf(radius)+"米)"));
						}
						// Maps the server's deviceSts to the icon code that loction_show expects:
						// "1"→0 (gray), "2"→3 (yellow), "3"→2 (blue), "0"→1 (green); an unknown
						// status keeps 0 and is drawn gray.
						int mdevSts=0;
						if(devSts.contentEquals("1")){
							tv_status.setText("状态:已离线"+Constant.check_time_to_now(result.getJSONObject("ret").getString("signalTime")));
							mdevSts=0;
						}else if(devSts.contentEquals("2")){
							tv_status.setText("状态:已过期");
							mdevSts=3;
						} else if(devSts.contentEquals("3")){
							tv_status.setText("状态:行驶中("+speed+"km/h)");	
							mdevSts=2;
						}else if(devSts.contentEquals("0")){
							tv_status.setText("状态:已静止" + Constant.check_time_to_now(ststime));
							mdevSts=1;
						}else{
							tv_status.setText("状态:未知状态");
						}
						// The fence counts as armed for any defense value not ending in "0": "10"
						// is unarmed, while "01" and an empty string are armed.
						boolean isbufang=!result.getJSONObject("ret").getString("defense").endsWith("0");
						// Course is a heading in degrees; loction_show turns it into the marker's
						// rotation.
						float course=Float.parseFloat(result.getJSONObject("ret").getString("course"));
						loction_show(la, lo,radius,isbufang,delon,delat,false,course,mdevSts);
					} catch (JSONException e1) {
						e1.printStackTrace();
						Toast.makeText(context, "定位数据有问题!", Toast.LENGTH_SHORT).show();
					}
				
		          break;
		        
				 
		      default:
		          break;
		      
		      }
			  //把所有的进度条都去掉
			  if(GPSLoadingBar!=null && GPSLoadingBar.isShowing()){
				  GPSLoadingBar.dismiss();
				   
			   }
		 }
	};
	
	//*******************定位自己的位置********************//
	public LocationClient mLocationClient = null;
	/**
	 * Registered with mLocationClient in onCreate; the client itself is started only by the first
	 * press of button3.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Stays true until the first fix arrives. It also switches button3 from starting location to
	 * planning a route.
	 */
	boolean isFirstLoc=true;//是否首次定位
	
	//*******************路线规划********************//
	RoutePlanSearch mSearch=null;
	/**
	 * The most recently drawn driving route, removed before each new plan so that routes do not
	 * pile up.
	 */
	OverlayManager routeOverlay=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: the geocoder, the map and mpopview must exist before the bundle
		// branch calls loction_show, and mLocationClient must be created before InitLocation sets
		// its options.
		super.onCreate(savedInstanceState);
		app = (MapApplication)getApplication();
		setContentView(R.layout.page_map_all);
		mContext=this;
		address_return="";
		selectItem=0;
		RadioGroup group=(RadioGroup)findViewById(R.id.tab_group_page3);
		RadioButton_left=(RadioButton)findViewById(R.id.RadioButton_left);
		RadioButton_right=(RadioButton)findViewById(R.id.RadioButton_right);
		
		 // Chooses the map type by the label of the checked button: the label "地图" gives the
		 // normal map and any other label gives satellite; the text colors of the two buttons are
		 // swapped to match.
		 group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			 	//重写check方法,对应按钮的id
			    @Override
				public void onCheckedChanged(RadioGroup rg, int checkedId) {
			        //通过RadioGroup的findViewById方法，获得被选中的单选按钮的id
			        int radioButtonId = rg.getCheckedRadioButtonId();
		          //通过id实例化他
			        RadioButton rb = (RadioButton)findViewById(radioButtonId);
			        if(rb.getText().toString().equals("地图")){
			        	mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			        	RadioButton_right.setTextColor(getResources().getColor(R.color.white));
			        	RadioButton_left.setTextColor(getResources().getColor(R.color.radiogroup));
			        }else{
			        	mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
			        	RadioButton_left.setTextColor(getResources().getColor(R.color.white));
			        	RadioButton_right.setTextColor(getResources().getColor(R.color.radiogroup));
			        }
		        }
		 }); 
		//获取百度地图地址
		mSearch2 = GeoCoder.newInstance();
		mSearch2.setOnGetGeoCodeResultListener(this);
		//地图
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		 mBaiduMap.setOnMarkerClickListener(marker_listener);
		// 显示比例尺，不显示缩放控件
		mMapView.showScaleControl(true);
		mMapView.showZoomControls(false);
		mMapView.getChildAt(2).setPadding(10, 0, 0, 100);
		//不显示指南针
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setCompassEnabled(false);
		
		//初始化地址pop
		initmpopview();
		
		//导航栏的返回按钮
		button_back_page_alarm=(ImageButton)findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		button_update_page_alarm=(Button)findViewById(R.id.button_update_page_alarm);
		button_update_page_alarm.setOnClickListener(new ButtomOnClickListener());
		//上下切换
		changeLay=(LinearLayout)findViewById(R.id.changeLay);
		//向上
		upLay=(LinearLayout)findViewById(R.id.upLay);
		upLay.setOnClickListener(new ButtomOnClickListener());
		//向下
		downLay=(LinearLayout)findViewById(R.id.downLay);
		downLay.setOnClickListener(new ButtomOnClickListener());
		//放大
		zoominLay=(LinearLayout)findViewById(R.id.zoominLay);
		zoominLay.setOnClickListener(new ButtomOnClickListener());
		//缩小
		zoomoutLay=(LinearLayout)findViewById(R.id.zoomoutLay);
		zoomoutLay.setOnClickListener(new ButtomOnClickListener());
		
		right_button=(Button)findViewById(R.id.button2);
        mid_button=(Button)findViewById(R.id.button3);
        left_button=(Button)findViewById(R.id.button4);
        setting_button=(Button)findViewById(R.id.button5);
        right_button.setOnClickListener(new ButtomOnClickListener());
        mid_button.setOnClickListener(new ButtomOnClickListener());
        left_button.setOnClickListener(new ButtomOnClickListener());
        setting_button.setOnClickListener(new ButtomOnClickListener());
		back_buttom=(ImageView)findViewById(R.id.map_back_button);
		back_buttom.setOnClickListener(new ButtomOnClickListener());
		
		popView=(RelativeLayout)findViewById(R.id.popView);
		
		toplay=(RelativeLayout)findViewById(R.id.toplay);
		tv_imei=(TextView)findViewById(R.id.textView01);
		tv_status=(TextView)findViewById(R.id.textView2);
		tv_time=(TextView)findViewById(R.id.textView4);
		tv_acc=(TextView)findViewById(R.id.textView5);

		tv_address=(TextView)findViewById(R.id.textView6);
		tv_address.setOnClickListener(new ButtomOnClickListener());
		tv_valt=(TextView)findViewById(R.id.textView8);
		tv_power=(TextView)findViewById(R.id.textView9);
		tv_type=(TextView)findViewById(R.id.textView10);
		tv_signaltime=(TextView)findViewById(R.id.textView7);
		direction_button=(ImageView)findViewById(R.id.direction_button);
		direction_button.setOnClickListener(new ButtomOnClickListener());
		share_button=(Button)findViewById(R.id.share_button);
		share_button.setOnClickListener(new ButtomOnClickListener());
		homeButton=(ImageButton)findViewById(R.id.homeButton);
		homeButton.setOnClickListener(new ButtomOnClickListener());
		alarmButton=(ImageButton)findViewById(R.id.alarmButton);
		alarmButton.setOnClickListener(new ButtomOnClickListener());
		 setGestureListener();
		 // 当从其他界面接收一些参数
		    Intent intents = getIntent();
		    Bundle bundle=intents.getExtras();  
		    this.password=bundle.getString("password");
		    this.devicetype=bundle.getString("devicetype");
		    this.loginNo=bundle.getString("loginNo");
		    this.type=bundle.getString("type");
		    this.username=bundle.getString("username");
		    // 右上角的按钮状态，为2时直接返回上一界面，否则打开查车列表
		    this.topright=bundle.getString("topright","1"); 
		    if(bundle.getString("id").equals("10")){
			    	try {
						JSONObject result = new JSONObject(bundle.getString("ret"));
						//获取界面显示的数据
						imei=result.getJSONObject("ret").getString("imei");
						name=result.getJSONObject("ret").getString("name");
						String la=result.getJSONObject("ret").getString("la");
						String lo=result.getJSONObject("ret").getString("lo");
						String ststime=result.getJSONObject("ret").getString("stsTime");
						String devSts=result.getJSONObject("ret").getString("deviceSts");
						String speed=result.getJSONObject("ret").getString("speed");
						String acc=result.getJSONObject("ret").getString("accSts");
						String delon=result.getJSONObject("ret").getString("delon");
						String delat=result.getJSONObject("ret").getString("delat");
						int radius=result.getJSONObject("ret").getInt("radius");
						address_return=result.getJSONObject("ret").getString("addr");
						tv_imei.setText(name.length()==0 ? imei:name);
						tv_signaltime.setText("信号:"+result.getJSONObject("ret").getString("signalTime"));
						// checkifunupdate turns "-1" into the not-uploaded label and otherwise
						// appends the unit, for example "85" becomes "85%".
						tv_power.setText("电量:"+checkifunupdate(result.getJSONObject("ret").getString("power"),"%"));
						tv_valt.setText("电压:"+checkifunupdate(result.getJSONObject("ret").getString("valt"),"V"));
						tv_time.setText("定位:"+ststime);
						tv_type.setText("类型:"+returnthestringbytype(result.getJSONObject("ret").getString("type")));
						//显示LX界面的显示区域
						if(devicetype.contains("LX_")){
							String model1=checkifunupdate(result.getJSONObject("ret").getString("model1"),"");
							String model2=checkifunupdate(result.getJSONObject("ret").getString("model2"),"");
							String mode=checkifunupdate(result.getJSONObject("ret").getString("mode"),"");
							tv_acc.setText("模式:"+mode+"(1/"+model1+" 2/"+model2+"h)");
						}else{
							tv_acc.setText("ACC:"+(acc.equals("0")?"开启":"点火"+" (布防半径:"+String.valueOf(radius)+"米)"));
						}
						int mdevSts=0;
						if(devSts.contentEquals("1")){
							tv_status.setText("状态:已离线"+Constant.check_time_to_now(result.getJSONObject("ret").getString("signalTime")));
							mdevSts=0;
						}else if(devSts.contentEquals("2")){
							tv_status.setText("状态:已过期");
							mdevSts=3;
						} else if(devSts.contentEquals("3")){
							tv_status.setText("状态:行驶中("+speed+"km/h)");	
							mdevSts=2;
						}else if(devSts.contentEquals("0")){
							tv_status.setText("状态:已静止" + Constant.check_time_to_now(ststime));
							mdevSts=1;
						}else{
							tv_status.setText("状态:未知状态");
						}
						boolean isbufang=!result.getJSONObject("ret").getString("defense").endsWith("0");
						float course=Float.parseFloat(result.getJSONObject("ret").getString("course"));
						//初始化切换功能
						Init_The_MarkerList(result);
						loction_show(la, lo,radius,isbufang,delon,delat,false,course,mdevSts);
					} catch (JSONException e1) {
						e1.printStackTrace();
						Toast.makeText(context, "定位数据有问题!", Toast.LENGTH_SHORT).show();
					}
		    
		    }else if(bundle.getString("id").equals("11")){
		    	popView.setVisibility(View.GONE);
		    }
		    	
			//******************定位自己的位置*******************//
			mLocationClient = new LocationClient(this);     //声明LocationClient类
			 mLocationClient.registerLocationListener( myListener );    //注册监听函数
			
			 
			 //******************路线规划********************//
		    InitLocation();
		    // Creates mSearch, which onDestroy destroys and start_to_luxiangguihua uses.
		    luxiangguihua_init();
		    
		    //进入界面时隐藏键盘
			if (this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			    //close keyboard
			    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}

	}
	
	 @Override
	    protected void onDestroy() {
	    	// Tears down everything created in onCreate and stops polling; mSearch and mSearch2
	    	// are both created unconditionally in onCreate, so they exist here.
	    	super.onDestroy();
	    	//退出时销毁定位
	    	 mLocationClient.stop();
	    	 mLocationClient.unRegisterLocationListener(myListener);
	    	 mSearch2.destroy();
	    	 mSearch.destroy();
	        mBaiduMap.setMyLocationEnabled(false);
	        mBaiduMap.clear();
	        mMapView.onDestroy();
	        cleanSendTimerTask();
	    }
	    @Override
	    protected void onResume() {
	        super.onResume();
	        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
	         mMapView.onResume();
	         // Polling runs only while the activity is in the foreground; onPause cancels it and
	         // onResume starts it again.
	         startTimerTask();
	         }
	    @Override
	    protected void onPause() {
	        super.onPause();
	        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
	         mMapView.onPause();
	         cleanSendTimerTask();
	    }
	    
	    
		
		/**
		 * Draws one location reply. It parses la/lo, starts a reverse geocode, removes the old
		 * marker and fence, adds a rotated icon chosen by devSts, shows the name label, centers
		 * the map at zoom 16 and draws the fence. For a listed device it also replaces
		 * markerlist[selectItem] and writes the new la/lo back into the application item list.
		 */
		private void loction_show(String la,String lo,int radius,boolean isbufang,String delon,String delat,Boolean issetCenterPoit,float course,int devSts){
			// 设置车子位置
			double ila=Double.parseDouble(la);
			double ilo=Double.parseDouble(lo);
			point = new LatLng(ila,ilo);	
			// A latitude or longitude below 1, such as 0,0, shows fixed text instead of geocoding;
			// handler case 1 is then not triggered, so address_return is left for the next geocode
			// result.
			if(ila<1 || ilo<1){
				tv_address.setText("此处无法获取中文地址");
			}else{
				//在定位的同时，开始定位地址
				mSearch2.reverseGeoCode(new ReverseGeoCodeOption()
				    .location(point));
			}
			// Also read by button2 and button4, which pass it to the tracking and history screens.
			cur_car_location=point;
			//存储当前的车辆位置
			
			if (changeMarker != null) {
				changeMarker.remove();
			}
			if(mpolygonOption!=null){
				mpolygonOption.remove();
			}
			//定义Maker坐标点
			// 构建Marker图标,动态改变要用addOverlay
			 BitmapDescriptor bitmap;
			// 构建MarkerOption，用于在地图上添加Marker
			if(devSts==1){
			 	bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.fgreen);
			}else if(devSts==2){
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.fblue);
			}else if(devSts==3){
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.fyellow);
			}else{
				bitmap = BitmapDescriptorFactory 
						.fromResource(R.drawable.fgray);
			}
			
			
			// 在地图上添加Marker，并显示
			OverlayOptions option = new MarkerOptions().position(point).rotate(360f-course).anchor(0.5f,0.5f)
			.icon(bitmap);
            //改变之前要先remove原来的marker
			// With no entry in markerlist (the list is empty or was never built) the car's marker
			// is changeMarker.
			if(markerlist==null || selectItem>=markerlist.size()){
				changeMarker=(Marker)mBaiduMap.addOverlay(option);
			}else{
			// The old marker is removed and a new one is stored at the same index with "id" equal
			// to that index, keeping marker_listener's lookup consistent.
			Marker mmarker=markerlist.get(selectItem);
			mmarker.remove();
			
	        Marker mmarker1=(Marker)mBaiduMap.addOverlay(option);
			 Bundle mBundle = new Bundle();    
			//把id付给下标
             mBundle.putInt("id", selectItem);    
             //每个marker可以存储少量信息
             mmarker1.setExtraInfo(mBundle);  
             markerlist.set(selectItem, mmarker1);
             //修改application的经纬度地址火车图标
             HashMap<String, Object> map=app.getUser_itemList().get(selectItem);
             map.put("la", la);
             map.put("lo", lo);
             String mImei=(String) map.get("imei");
             app.getUser_itemList().set(selectItem, map);
			}
             
			 // Hides any earlier label before showing the one for this point, so a single device
			 // label is on screen.
			 mBaiduMap.hideInfoWindow();
			// 显示InfoWindow
             mpopview.setText(tv_imei.getText().toString());
			 InfoWindow mInfoWindow = new InfoWindow(mpopview, point,-27);
			mBaiduMap.showInfoWindow(mInfoWindow);
			
			//定位到车辆的位置经纬度
			MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(16).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			//panel地址更新
			mBaiduMapInfoUpdate();
			// The fence center comes from delat/delon in the reply, which can differ from the
			// car's own position.
			double ila1=Double.parseDouble(delat);
			double ilo1=Double.parseDouble(delon);
			LatLng point1 = new LatLng(ila1,ilo1);
			//添加电子围栏
			radius_show(point1,radius,isbufang);
		}
		
		/**
		 * Adds a circle only when radius is nonzero and the fence is armed, with a translucent
		 * fill and a 1-pixel solid stroke. If it adds nothing, mpolygonOption keeps the overlay
		 * that loction_show has already removed.
		 */
		private void radius_show(LatLng point,int radius,boolean isbufang){
			//添加电子围栏
				if(radius!=0 && isbufang){
					OverlayOptions polygonOption = new CircleOptions().center(point)
						    .radius(radius)
						    .fillColor(0x305771BB)
						    .stroke(new Stroke(1, 0xFF5771BB));
				if(polygonOption!=null){
					mpolygonOption=mBaiduMap.addOverlay(polygonOption);
				}
			}
			
		}
		
		//查看监控车辆历史轨迹
	    private void show_lishiguiji_pagemap_dialog(){
	    	String[] arrayFruit = new String[] { "今日", "昨天","前天","这周","本周","本月","自定义" };
			//dialog参数设置
			AlertDialog.Builder builder=new AlertDialog.Builder(this);  //先得到构造器
			builder.setTitle("历史轨迹时间选择"); //设置标题
			builder.setSingleChoiceItems(arrayFruit, 0, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                	Log.e("历史轨迹时间选择", "id:"+String.valueOf(which));
	                	String starttime="2014-08-30 00:00:00";
	                	String endtime="2014-08-30 10:20:16";
	                	http_get_history_guiji_list(tv_imei.getText().toString(),starttime,endtime);
	                	dialog.dismiss();
	            	}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { //设置取消按钮
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			 AlertDialog alertDialog = builder.create();
			 alertDialog.show();
	 }
	    
	    //通过网络查询历史轨迹的列表
	    protected void http_get_history_guiji_list(String imei_str,String starttime,String endtime){
	    	Map params1 = new HashMap();
			params1.put("imei", imei_str);
			params1.put("starttime", starttime);
			params1.put("endtime", endtime);
	    	HttpThread httpthread = new HttpThread(params1, handler, 7);
			httpthread.start_http();
			GPSLoadingBar = ProgressDialog.show(context, "", "Loading...");
			GPSLoadingBar.setCancelable(false);
			// Back closes the dialog even though it is not cancelable; the HTTP request keeps
			// running. Returning false lets the key event continue.
			GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						if (GPSLoadingBar.isShowing()) {

							GPSLoadingBar.dismiss();

						}
					}
					return false;
				}
			});
	    }
	    
	    
	    //******************设置百度定位地图********************
	    
		private void InitLocation(){
			 //开启定位图层
			mBaiduMap.setMyLocationEnabled(true);
			LocationClientOption option = new LocationClientOption();
			// High-accuracy mode with GPS, coordinates in bd09ll to match the map's coordinate
			// system, and a scan span of 1000 ms, which gives repeated fixes once started.
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
			option.setCoorType("bd09ll");//返回的定位结果是百度经纬度，默认值gcj02
			int span=1000;
			option.setScanSpan(span);//设置发起定位请求的间隔时间为1000ms
			option.setOpenGps(true);//使用gps
			mLocationClient.setLocOption(option);
		}
		
		  /**
		 * 定位SDK监听函数
		 */
		public class MyLocationListener implements BDLocationListener {

		    @Override
		    public void onReceiveLocation(BDLocation location) {
		        //Receive Location
		    	if (location == null || mMapView == null)
	                return;
		    	// Every fix updates cur_people_location and the my-location layer. The direction
		    	// is a fixed value and is not taken from the fix.
		    	cur_people_location=new LatLng(location.getLatitude(),location.getLongitude());
	            MyLocationData locData = new MyLocationData.Builder()
	                    .accuracy(location.getRadius())
	                    // 此处设置开发者获取到的方向信息，顺时针0-360
	                    .direction(100).latitude(location.getLatitude())
	                    .longitude(location.getLongitude()).build();
	            mBaiduMap.setMyLocationData(locData);
	            // Only the first fix pans the map to the user, plans the route to the car and
	            // closes the wait dialog; later fixes just move the location dot.
	            if (isFirstLoc) {
	                isFirstLoc = false;
	                LatLng ll = new LatLng(location.getLatitude(),
	                        location.getLongitude());
	                MapStatusUpdate u = MapStatusUpdateFactory
	                        .newLatLng(ll);
	                mBaiduMap.animateMapStatus(u);
	                //开始从自己的位置规划到车辆的位置
	                start_to_luxiangguihua();
	                Toast.makeText(context, "自我定位完毕", Toast.LENGTH_SHORT).show();
	                if(GPSLoadingBar!=null && GPSLoadingBar.isShowing()){
	     			   GPSLoadingBar.dismiss();
	     			   }
	            }
		    }
		}
		
		//******************路线规划********************//
	/**
			 * 制作一个车辆位置，一个人的位置和他的路线规划
			 */

			private void luxiangguihua_init(){
				//创建路线规划
				mSearch = RoutePlanSearch.newInstance();
				mSearch.setOnGetRoutePlanResultListener(listener);
					
			}

			/**
			 * Removes the previous route, then requests a driving plan from the user to the car;
			 * the result arrives later in listener. When either end is still null, only the
			 * "error" toast is shown.
			 */
			private void start_to_luxiangguihua(){
				//先清除路线规划
				if(routeOverlay!=null){
						routeOverlay.removeFromMap();
				}
				if(cur_car_location!=null && cur_people_location!=null){
					PlanNode stNode = PlanNode.withLocation(cur_people_location);
					PlanNode nodeEnd = PlanNode.withLocation(cur_car_location);
					mSearch.drivingSearch((new DrivingRoutePlanOption())
							.from(stNode).to(nodeEnd));
				}else{
					Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
				}
				
				
			}

			/**
			 * 路线规划结果回调
			 */
		    OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {

				@Override
				public void onGetTransitRouteResult(TransitRouteResult arg0) {
					
				}
				
				@Override
				public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
					
				}
				

				@Override
				public void onGetDrivingRouteResult(DrivingRouteResult result) {
					// A null result or any error code ends with the "no result" toast, and the
					// earlier route stays removed.
					if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
		                Toast.makeText(PageMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		                return;
		            }
		            
					if (result.error == SearchResult.ERRORNO.NO_ERROR) {
		                nodeIndex = -1; 
		                // Uses only the first route line. The overlay becomes the map's marker
		                // click listener, so device markers no longer toggle the panel until
		                // map_back_button sets marker_listener again.
		                route = result.getRouteLines().get(0);
		                MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
		                mBaiduMap.setOnMarkerClickListener(overlay);
		                routeOverlay = overlay;
		                overlay.setData(result.getRouteLines().get(0));
		                overlay.addToMap();
		                overlay.zoomToSpan();
		                if(GPSLoadingBar!=null && GPSLoadingBar.isShowing()){
			     			   GPSLoadingBar.dismiss();
			     			   }
		            }
					
				}
			};
		
		int nodeIndex = -1;// 节点索引 
	    RouteLine route = null;
	    /**
	     * While false, MyDrivingRouteOverlay returns null for both its start and terminal icons.
	     */
	    boolean useDefaultIcon = false;

	    //地图状态改变监听，改变结束时更新信息
	    BaiduMap.OnMapStatusChangeListener listener_map = new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
			}

			@Override
			public void onMapStatusChange(MapStatus status) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				if(point!=null){
					Log.e("handler", "finish");
					mBaiduMapInfoUpdate();
				}
			}
		};

		/**
	     * 定制RouteOverly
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
	    
	    //******************设置百度地址应用  ********************
	    @Override
		public void onGetGeoCodeResult(GeoCodeResult arg0) {
			
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// Forwards the address to handler as what 1, so the address line is always written on
			// the main thread together with address_return.
			Message msg = new Message();
			msg.what=1;
			msg.obj=result.getAddress();
			 handler.sendMessage(msg);
		}
		
		
		private void mBaiduMapInfoUpdate(){
			
		}

		/**
		 * Cancels and drops the task and the timer; it does nothing when both are already null, so
		 * onPause, onDestroy and startTimerTask can all call it.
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

		/**
		 * 定时刷新地图数据  定位
		 */
		Timer timer;
		TimerTask task;
		private void startTimerTask() {
			// Cancelling first keeps a single timer alive across repeated onResume calls.
			cleanSendTimerTask();
			timer = new Timer();
			Log.d("startTimerTask", "startTimerTaskt");
			task = new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the timer's own thread, so it only posts a message, and
					// the request and UI work happen in handler_backgroud_location.
					Message message = new Message();
					message.what = 1;
					handler_backgroud_location.sendMessage(message);
				}
			};
			
			// First tick after 1 s, then every 10 s.
			timer.schedule(task, 1000, 10000);
		}
		
		   

	    
	    /**
	     * Runs on the main thread. what==1 is a timer tick and sends a location request whose
	     * reply comes back here as what==54. The reply is ignored when the position equals the
	     * last drawn point exactly, so status, time and address text only refresh when the device
	     * has moved. Before any point is drawn, a reply is always drawn.
	     */
	    Handler handler_backgroud_location=new Handler(){
			  @Override
			  public void handleMessage(Message msg){
				  if(msg.what==1){
					  Log.d("handler_backgroud_location", "msg.what == 1");
					  Map params1 = new HashMap();
			        params1.put("imei", imei);
			        // The reply is routed back to this same handler, not to handler, so these
			        // polls never dismiss GPSLoadingBar.
			        HttpThread httpthread = new HttpThread(params1, handler_backgroud_location, 54);
					httpthread.start_http();
				  }else if(msg.what==54){
					  Log.d("handler_backgroud_location", "msg.what == 54");
					  JSONObject result;
						try {
							result = new JSONObject(msg.obj.toString());
							String la=result.getJSONObject("ret").getString("la");
							String lo=result.getJSONObject("ret").getString("lo");
							double ila=Double.parseDouble(la); 
							double ilo=Double.parseDouble(lo); 
							LatLng pointnew = new LatLng(ila,ilo);	
							// An exact double comparison: the same la/lo strings parse to equal
							// values and are skipped, while any change in the digits counts as a
							// move.
							if (point!=null && pointnew.latitude==point.latitude && pointnew.longitude==point.longitude) {
								Log.d("同一个点", "same poit");
							}else{
								String ststime=result.getJSONObject("ret").getString("stsTime");
								String devSts=result.getJSONObject("ret").getString("deviceSts");
								String speed=result.getJSONObject("ret").getString("speed");
								String acc=result.getJSONObject("ret").getString("accSts");
								String delon=result.getJSONObject("ret").getString("delon");
								String delat=result.getJSONObject("ret").getString("delat");
								name=result.getJSONObject("ret").getString("name");
								int radius=result.getJSONObject("ret").getInt("radius");
								address_return=result.getJSONObject("ret").getString("addr");
								//显示设备名称（长度为0为设备imei号）
								tv_imei.setText(name.length()==0 ? imei:name);
								tv_signaltime.setText("信号:"+result.getJSONObject("ret").getString("signalTime"));
								tv_power.setText("电量:"+checkifunupdate(result.getJSONObject("ret").getString("power"),"%"));
								tv_valt.setText("电压:"+checkifunupdate(result.getJSONObject("ret").getString("valt"),"V"));
								tv_time.setText("定位:"+ststime);
								tv_type.setText("类型:"+returnthestringbytype(result.getJSONObject("ret").getString("type")));
								//显示LX界面的显示区域
								if(devicetype.contains("LX_")){
									String model1=checkifunupdate(result.getJSONObject("ret").getString("model1"),"");
									String model2=checkifunupdate(result.getJSONObject("ret").getString("model2"),"");
									String mode=checkifunupdate(result.getJSONObject("ret").getString("mode"),"");
									tv_acc.setText("模式:"+mode+"(1/"+model1+" 2/"+model2+"h)");
								}else{
									tv_acc.setText("ACC:"+(acc.equals("0")?"开启":"点火"+" (布防半径:"+String.valueOf(radius)+"米)"));
								}
								// Same icon mapping as the other parsers: "1" leaves 0 and is
								// drawn gray.
								int mdevSts=0;
								if(devSts.contentEquals("1")){
									tv_status.setText("状态:已离线"+Constant.check_time_to_now(result.getJSONObject("ret").getString("signalTime")));
								}else if(devSts.contentEquals("2")){
									tv_status.setText("状态:已过期");
									mdevSts=3;
								} else if(devSts.contentEquals("3")){
									tv_status.setText("状态:行驶中("+speed+"km/h)");	
									mdevSts=2;
								}else if(devSts.contentEquals("0")){
									tv_status.setText("状态:已静止" +  Constant.check_time_to_now(ststime));
									mdevSts=1;
								}else{
									tv_status.setText("状态:未知状态");
								}
								boolean isbufang=!result.getJSONObject("ret").getString("defense").endsWith("0");
								float course=Float.parseFloat(result.getJSONObject("ret").getString("course"));
								loction_show(la, lo,radius,isbufang,delon,delat,false,course,mdevSts);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "定位数据有问题!", Toast.LENGTH_SHORT).show();
						}
				  }
				  super.handleMessage(msg);
			  }
		  };
		
		/**
		 * "0", "1" and "2" map to the GPS, base-station and wifi labels; any other value, such as
		 * "-1", gives the not-uploaded label.
		 */
		private String returnthestringbytype(String type){
			return type.equals("0")? "GPS定位":(type.equals("1")? "基站定位":(type.equals("2") ? "wifi定位":"定位模式未上传"));
		}
		
		/**
		 * For example ("85","%") gives "85%" and ("-1","V") gives the not-uploaded label with no
		 * unit.
		 */
		private String checkifunupdate(String i,String fuhao){
			return i.equals("-1")? "未上传" : i+fuhao;
		}
		
		/**
		 * Builds one marker per application list entry, up to 200, and tags each with its index.
		 * An empty list first gets a single entry built from this reply. With fewer than 2 entries
		 * the up/down switcher is hidden. selectItem ends at the last entry whose imei equals the
		 * current device; if none matches, it keeps its earlier value.
		 */
		private void Init_The_MarkerList(JSONObject result){
			int listsize=app.getUser_itemList().size();
			Log.e("Init_The_MarkerList", "listsize="+String.valueOf(listsize));
			if(listsize==0){
				SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
				String la;
				try {
					la = result.getJSONObject("ret").getString("la");
					String lo=result.getJSONObject("ret").getString("lo");
					String mstsTime=result.getJSONObject("ret").getString("stsTime");
					String signalTime=result.getJSONObject("ret").getString("signalTime");
					String imei=result.getJSONObject("ret").getString("imei");
					String carNumber=result.getJSONObject("ret").getString("carNumber");
					String name=result.getJSONObject("ret").getString("name");
					String sts=result.getJSONObject("ret").getString("deviceSts");
					Date stsTime = dateFormater.parse(mstsTime);
					// Only codes 0, 1 and 2 are turned into status text; any other code, such as
					// "3", is stored as is and later drawn with the gray icon.
					if(sts.equals("0")){
						sts="静止";
					}else if(sts.equals("1")){
						sts="离线";
					}else if(sts.equals("2")){
						sts="过期";
					}
					app.addItem(carNumber, sts, name, imei, devicetype, signalTime,stsTime, "", 0L,la, lo, "1", "1", "0");
					// Reached only when parsing succeeded; on a parse failure listsize stays 0, no
					// markers are built and loction_show falls back to changeMarker.
					listsize=1;
				} catch (ParseException e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}   
				Log.e("Init_The_MarkerList0", "数量等于0个隐藏切换控件");
				changeLay.setVisibility(View.GONE);
			}else if(listsize<2){
				Log.e("Init_The_MarkerList", "数量少于2个隐藏切换控件");
				changeLay.setVisibility(View.GONE);
			}else if(listsize>200){
				Log.e("Init_The_MarkerList", "数量大于200个，只加载靠前的200个设备");
				listsize=200;
			}
			// Copies the field because the try block above declares a local imei that hides it.
			String mImei=imei;
			markerlist = new ArrayList<Marker>();
			for(int i=0;i<listsize;i++){
				HashMap<String, Object> map=app.getUser_itemList().get(i);
				String mla=(String)map.get("la");
				String mlo=(String)map.get("lo");
				double ila=Double.parseDouble(mla); 
				double ilo=Double.parseDouble(mlo); 
				LatLng mpoint = new LatLng(ila,ilo);	
				String devSts=(String)map.get("sts");
				 BitmapDescriptor bitmap;
				// Here the icon is chosen by status text, not by code: "静止" green, "行驶中" blue,
				// "过期" yellow, anything else gray.
				if(devSts.equals("静止")){
				 	bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.fgreen);
				}else if(devSts.equals("行驶中")){
					bitmap = BitmapDescriptorFactory
			 						.fromResource(R.drawable.fblue);
				}else if(devSts.equals("过期")){
					bitmap = BitmapDescriptorFactory
			 						.fromResource(R.drawable.fyellow);
				}else {
					bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.fgray);
				}
				// Each list entry needs a numeric "course" string; a missing or non-numeric value
				// makes Float.parseFloat throw.
				float course= Float.parseFloat((String)map.get("course"));
				// 在地图上添加Marker，并显示
			OverlayOptions option = new MarkerOptions().position(mpoint).rotate(360f-course).anchor(0.5f,0.5f)
				.icon(bitmap);
				
		        Marker mchangeMarker=(Marker)mBaiduMap.addOverlay(option);
				 Bundle mBundle = new Bundle();    
				//把下标id付给option
              mBundle.putInt("id", i);    
               //每个marker可以存储少量信息
               mchangeMarker.setExtraInfo(mBundle);  
               markerlist.add(mchangeMarker);
               String sImei=(String)map.get("imei");
               if(sImei.equals(mImei)){
            	  selectItem=i; 
               }
			}
			Log.e("Init_The_MarkerList", "selectItem="+String.valueOf(selectItem));
			
			
		}
		
		/**
		 * A single listener class serves every clickable view on the screen and dispatches by view
		 * id.
		 */
		public class ButtomOnClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				Log.e("ButtomOnClickListener", "id:"+String.valueOf(v.getId()));
				Intent intent;
				switch (v.getId()) {
				
				//返回键
				case R.id.button_back_page_alarm:
					// Result code 1 tells the caller this screen was left by its back button.
					setResult(1);
					finish();
					break;
				
				case R.id.button_update_page_alarm:
					click_righttop_button();
					break;
					
				//切换上方车辆
				case R.id.upLay:
					clickUpOrDownLay(true);
					break;
				//切换下方车辆
				case R.id.downLay:
					clickUpOrDownLay(false);
					break;
					//放大
				case R.id.zoominLay:
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
					break;
					//缩小
				case R.id.zoomoutLay:
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
					break;
				
				// Puts back the device marker listener, which a drawn route may have replaced, and
				// closes the panel.
				case R.id.map_back_button:
					mBaiduMap.setOnMarkerClickListener(marker_listener);
					popView.setVisibility(View.GONE);
					direction_button.setBackgroundResource(R.drawable.diretion1);
					break;
				case R.id.share_button:
					//分享到QQ
					shareQQ(mContext);
					break;
				case R.id.direction_button:
					showPopView();
					break;
				//历史轨迹
				case R.id.button4:
					//调到历史轨迹界面
					intent = new Intent();   
			        Bundle bundle2 = new Bundle();  
			        bundle2.putString("imei", imei);
			        // Reads cur_car_location, which loction_show sets; it is still null when the
			        // screen opened with id "11" and no reply has been drawn yet.
			        bundle2.putDouble("la", cur_car_location.latitude); 
			        bundle2.putDouble("lo",  cur_car_location.longitude);
			        intent.putExtras(bundle2);
			        intent.setClass(PageMapActivity.this, PageHistoryListActivity.class);  
			        startActivityForResult(intent, 5); 
			        break;
				case R.id.button2:
					//调到跟踪车辆界面
					intent = new Intent();   
			        Bundle bundle3 = new Bundle();  
			        bundle3.putString("imei", imei);
			        bundle3.putDouble("la", cur_car_location.latitude); 
			        bundle3.putDouble("lo",  cur_car_location.longitude);
			        intent.putExtras(bundle3);
			        intent.setClass(PageMapActivity.this, PageGenzongActivity.class);  
			        startActivityForResult(intent, 5); 
					break;
				case R.id.homeButton:
					Intent intent_main = new Intent(PageMapActivity.this,TabMainPageActivity.class);
					intent_main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //将要启动的组件位于栈顶 ；可以使其重复使用，不必重新创建实例而已。
					startActivity(intent_main);
					break;
				case R.id.button3:
					//查看自己的位置上去
					 if(isFirstLoc){
						 mLocationClient.start();
					     GPSLoadingBar = ProgressDialog.show(context, "","开始定位自己，请等待");
					     GPSLoadingBar.setCancelable(false);
					     GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode,
										KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_BACK
											&& event.getAction() == KeyEvent.ACTION_DOWN) {
										if (GPSLoadingBar.isShowing()) {
											mLocationClient.stop();
											GPSLoadingBar.dismiss();

										}
									}
									return false;
								}
					     });

					    }
					 //第二次点击按钮，走路线规划
					 else{
						if(cur_people_location!=null){
							start_to_luxiangguihua();
							Log.e("cur_people_location", cur_people_location.toString());
							MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(cur_people_location);
							mBaiduMap.setMapStatus(u);
						}
					 }
					break;
				case R.id.button5:
					//调到设置界面
					intent = new Intent();   
			        Bundle bundle5 = new Bundle();  
			        bundle5.putString("imei", imei);
			        bundle5.putString("password", password);
			        bundle5.putString("devicetype", devicetype);
			        bundle5.putString("type", type);
			        intent.putExtras(bundle5);
			        intent.setClass(PageMapActivity.this, PageSettingActivity.class);  
			        // Request code 33; like 5 and 38, it is only passed on to the Tencent SDK in
			        // onActivityResult.
			        startActivityForResult(intent, 33); 
			        
					break;
					//查看设备详情
				case R.id.textView6:
					 // Tapping the address line fetches device details; handler what 10 opens the
					 // detail screen with them.
					 Map params3 = new HashMap();
					 params3.put("imei", imei);
					 HttpThread httpthread3 = new HttpThread(params3, handler, 10);
					 httpthread3.start_http();
					 GPSLoadingBar = ProgressDialog.show(context,"","Loading...");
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
					break;
					//打开查看报警界面
				case R.id.alarmButton:
					 Intent intentalarmButton = new Intent();   
				        Bundle bundle = new Bundle();  
				        bundle.putString("loginNo", imei);
				        bundle.putString("type", "1");
				        intentalarmButton.putExtras(bundle);
				        
				        intentalarmButton.setClass(PageMapActivity.this, PagealarmActivity.class);  
				        startActivityForResult(intentalarmButton, 38); 
					
					break;
				default:
					break;
				}
			}

		}
		
		/**
		 * Steps through the list with wrap-around. Example with 5 devices: up from 0 goes to 4,
		 * and down from 4 goes to 0. After the switch, both arrows are disabled for 1 s so that
		 * taps cannot queue many requests.
		 */
		private void clickUpOrDownLay(boolean b){
			// Only the first 200 devices have markers (Init_The_MarkerList).
			int listsize=Math.min(app.getUser_itemList().size(),200);
			
			if(listsize<2){
				Log.e("Init_The_MarkerList", "数量少于2个，不用加载，隐藏切换控件");
				changeLay.setVisibility(View.GONE);
			}else{
				
				int mselectItem=selectItem;
				if(mselectItem==-1){
					mselectItem=0;
				}
				if(b){
					if(mselectItem-1<0){
						selectItem=listsize-1;
					}else{
						selectItem=mselectItem-1;
					}
				}else{
					if(mselectItem+1>listsize-1){
						selectItem=0;
					}else{
						selectItem=mselectItem+1;
					}
				}
				// When the imei changes, updateSelectCar already calls update_loction, so the next
				// line sends a second request for the same device.
				updateSelectCar(selectItem);
				update_loction();
				upLay.setClickable(false);
				downLay.setClickable(false);
				Handler handler = new Handler();    
				handler.postDelayed(new Runnable() {
				    @Override  
				    public void run() {
				    	upLay.setClickable(true);
				    	downLay.setClickable(true);				
				    }    
				}, 1000);    
			}
		}
		
		
		/**
		 * Does nothing when the chosen entry is already the current imei. Otherwise it centers on
		 * the stored position, switches imei, name and devicetype, clears the panel and requests a
		 * fresh location. The background poll uses the new imei from its next tick.
		 */
		private void updateSelectCar(int mSelect){
			HashMap<String, Object> map=app.getUser_itemList().get(mSelect);
			String selectimei=(String)map.get("imei");
			if(!selectimei.equals(imei)){
				String mla=(String)map.get("la");
				String mlo=(String)map.get("lo");
				double ila=Double.parseDouble(mla); 
				double ilo=Double.parseDouble(mlo); 
				LatLng mpoint = new LatLng(ila,ilo);	
				// 根据经纬度移动地图
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mpoint);
				mBaiduMap.setMapStatus(u);
				imei=(String)map.get("imei");
				name=(String)map.get("name");
				tv_imei.setText(name.length()==0 ? imei:name);
				devicetype=(String)map.get("devicetype");
				//清除地址和状态
				tv_address.setText("");
				address_return="";
				tv_status.setText("");
				tv_acc.setText("");
				tv_valt.setText("");
				tv_power.setText("");
				tv_type.setText("");
				update_loction();
			}
			
		}
		
		/**
		 * Toggles the panel and keeps the direction icon in step: diretion2 while it is visible,
		 * diretion1 while hidden.
		 */
		private void showPopView(){
			if (popView.getVisibility() == View.GONE) {
				popView.setVisibility(View.VISIBLE);
				direction_button.setBackgroundResource(R.drawable.diretion2);
			}else{
				popView.setVisibility(View.GONE);
				direction_button.setBackgroundResource(R.drawable.diretion1);
			}
		}

/********************** 下面是触摸事件  *****************************/
		private void setGestureListener() {
			// A vertical swipe of more than 25 pixels hides the panel when downward and shows it
			// when upward. Returning true consumes every touch on the panel.
			this.popView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					// 当手指按下时
					case MotionEvent.ACTION_DOWN:
						// 将手指按下的X Y轴坐标分别赋值给mPosX mPosY
						mPosX = event.getX();
						mPosY = event.getY();
						Log.e("setGestureListener", "ACTION_DOWN");
						break;
					case MotionEvent.ACTION_MOVE:
						// 将手指移动时候的X Y轴坐标分别赋值给CurrentXY
						mCurPosX = event.getX();
						mCurPosY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						Log.e("setGestureListener", String.valueOf(mCurPosY) + "||"+ String.valueOf(mPosY));
						// 如果向下滑，并且滑动的Y轴距离大于25就隐藏面板
						if (mCurPosY - mPosY > 0
								&& (Math.abs(mCurPosY - mPosY) > 25)) {
							Log.e("setGestureListener", "向下滑動");
							popView.setVisibility(View.GONE);
							direction_button.setBackgroundResource(R.drawable.diretion1);
						}
						// 如果向上滑
						else if (mCurPosY - mPosY < 0
								&& (Math.abs(mCurPosY - mPosY) > 25)) {
							popView.setVisibility(View.VISIBLE);
							direction_button.setBackgroundResource(R.drawable.diretion2);
							Log.e("setGestureListener", "向上滑動");
						}
						break;
					}
					return true;
				}
			});

		}


		public void shareQQ(Context mContext){
			Log.e("shareQQ", "shareQQ");
			// The shared content is a fixed server address with the current imei appended as
			// devImei.
			String sharestr=create_the_data_for_share();
			ShareDailog.showdailog(mContext,this,qqShareListener,getApplicationContext(),sharestr);
		}
		
		//当创建分享的时候直接分享imei就可以了
		private String create_the_data_for_share(){
			String names;
			names=imei;
			String access_key="http://share.example:8088/AppServer/share/locInfo2.do?"
					+ "devImei=" + names;
			Log.e("create_the_data_for_share", access_key);
			return "http://share.example:8088/AppServer/share/locInfo2.do?"
					+ "devImei=" + names;
			
		}
		/**
		 * Passed both to the share dialog and to Tencent.onActivityResultData; each callback only
		 * logs.
		 */
		IUiListener qqShareListener = new IUiListener() {
			@Override
			public void onCancel() {
				Log.e("qqShareListener", "onCancel");
			}
			@Override
			public void onComplete(Object response) {
				Log.e("qqShareListener", "onComplete");
			}
			@Override
			public void onError(UiError e) {
				Log.e("qqShareListener", "onError");
			}
		};
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			 //在用户点击QQ，跳转到手机qq界面后，会返回当前Activity，要让SDK处理一些回调的事情，需要在此处添加此段代码
	        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
	    }
		
		/**
		 * Requests the current device's location; the reply reaches handler as what 54, which
		 * redraws even an unchanged point and closes any loading dialog.
		 */
		private void update_loction(){
			Map params1 = new HashMap();
	        params1.put("imei", imei);
	        HttpThread httpthread = new HttpThread(params1, handler, 54);
			httpthread.start_http();
		}
		
		private void initmpopview(){
			// The TextView shown inside the map InfoWindow; loction_show sets its text to the
			// device name each time it draws.
			mpopview = new TextView(getApplicationContext());
			mpopview.setTextColor(Color.BLACK);
			mpopview.setBackgroundResource(R.drawable.popup);
			mpopview.setPadding(10, 10, 10, 10);
		}
		
		private void click_righttop_button(){
			//topright为2时直接返回，否则进入查车列表界面
			if(topright.equals("2")){
				Log.e("click_righttop_button", "存在");
				setResult(1);
				finish();
			}else{
				Log.e("click_righttop_button", "不存在");
				//调到查车列表界面
				Intent intent2 = new Intent();   
		        Bundle bundle2 = new Bundle();  
		        bundle2.putBoolean("return_type", true);
		        bundle2.putString("loginNo", loginNo);
				bundle2.putString("type", type);
				bundle2.putString("password", password);
				bundle2.putString("username", username);
		        intent2.putExtras(bundle2);
		        intent2.setClass(PageMapActivity.this, PageCarListActivity.class);  
		        startActivity(intent2); 
		        finish();
			}
		}

		
		/**
		 * Returns true when cls resolves to an installed activity and it is the base activity of
		 * one of the up to 10 tasks returned by getRunningTasks.
		 */
		private boolean isExsitMianActivity(@SuppressWarnings("rawtypes") Class<?> cls){ 
	        Intent intent = new Intent(this, cls); 
	        ComponentName cmpName = intent.resolveActivity(getPackageManager()); 
	        boolean flag = false; 
	        if (cmpName != null) { // 说明系统中存在这个activity 
	            ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE); 
	            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); //获取最多10个正在运行的任务 
	            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) { 
	                Log.e("isExsitMianActivity", taskInfo.baseActivity.getClassName());
	                if (taskInfo.baseActivity.equals(cmpName)) {// 说明它已经启动了 
	                    flag = true; 
	                    break;//跳出循环，优化效率做用 
	                } 
	            } 
	        } 
	        return flag; 
	    } 
}
