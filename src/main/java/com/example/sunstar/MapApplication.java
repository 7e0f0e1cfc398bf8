/*
 * Process-wide state holder: onCreate initialises the map SDK, loads saved settings from the
 * private "sunstar" preferences, turns push debug logging off, publishes itself through
 * getInstance and creates the car status and set models. Callers share state through the public
 * fields and the getter/setter pairs; setters change only the in-memory values and never write
 * back to preferences. addItem builds vehicle rows as maps keyed by field name, with an icon
 * picked from the status text. One progress dialog at a time is opened and closed through
 * startGPSLoadingBar and clostGPSLoadingBar.
 */
package com.example.sunstar;

import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.baidu.mapapi.SDKInitializer;
import com.example.sunstar.bluetooth.BluetoothLeService;
import com.example.sunstar.carviewcontroller.CarStatusObject;
import com.example.sunstar.model.YCKCSetModel;
import com.tencent.android.tpush.XGPushConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MapApplication extends Application {
	private static MapApplication instance;
	
	public String BLEIMEI;
	public String BLESendKey;//蓝牙通讯key
	public String BLERootKey;//蓝牙通讯key
	private String sosdefaultphone;//默认呼叫电话号码
	private ProgressDialog GPSLoadingBar;
	private int select_no;
	public BluetoothGattCharacteristic msendcharacteristic;
	private Boolean isAutoBLEScan;//是否自动搜索设备
	private Boolean isAutoBLEConnect;//是否自动连接设备
	public CarStatusObject mcarStatusObject;//车辆状态对象
	public BluetoothLeService mBluetoothLeService;
	public YCKCSetModel mYCKCSetModel;
	@Override
	public void onCreate()
	{
		super.onCreate();
		SDKInitializer.initialize(getApplicationContext());
		initSharedPreferences();
		XGPushConfig.enableDebug(this, false);
		// The instance is published only after SDK and preference setup, so getInstance returns
		// null until this line runs.
		instance=this;
		mcarStatusObject=new CarStatusObject();
		mYCKCSetModel=new YCKCSetModel();
	}
	private int SuperiorTpye;
	/**获取上级类型
	 * @return SuperiorTpye
	 */
	public int getSuperiorTpye() {
		return SuperiorTpye;
	}

	/**设置上级类型
	 * @param superiorTpye
	 */
	public void setSuperiorTpye(int superiorTpye) {
		SuperiorTpye = superiorTpye;
	}

	private String SevicePhoneNo;

	

	/**获取客服电话
	 * @return SevicePhoneNo
	 */
	public String getSevicePhoneNo() {
		return SevicePhoneNo;
	}

	/**设置客服电话
	 * @param sevicePhoneNo
	 */
	public void setSevicePhoneNo(String sevicePhoneNo) {
		SevicePhoneNo = sevicePhoneNo;
	}

	/**
	 * Missing keys fall back to an empty SOS phone, select_no 3 and both auto-BLE flags false.
	 * user_itemList is created here, so addItem must not run before onCreate.
	 */
	private void initSharedPreferences(){
		SharedPreferences sharedata = getSharedPreferences("sunstar", Context.MODE_PRIVATE);
		sosdefaultphone = sharedata.getString("sosdefaultphone", "");
		select_no=sharedata.getInt("select_no", 3);
		isAutoBLEConnect=sharedata.getBoolean("isAutoBLEConnect", false);
		isAutoBLEScan=sharedata.getBoolean("isAutoBLEScan", false);
		SuperiorTpye=0;//上级类型
		SevicePhoneNo="";//客服电话
		user_itemList=new ArrayList<HashMap<String,Object>>();
	}
	public String getSosdefaultphone() {
		return sosdefaultphone;
	}
	public void setSosdefaultphone(String sosdefaultphone) {
		this.sosdefaultphone = sosdefaultphone;
	}
	public int getSelect_no() {
		return select_no;
	}
	public void setSelect_no(int select_no) {
		this.select_no = select_no;
	}
	public static MapApplication getInstance()
	{
		return instance;
	}
	/**车辆ItemList
	 * 
	 */
	private ArrayList<HashMap<String, Object>> user_itemList;
	public ArrayList<HashMap<String, Object>> getUser_itemList() 
	{
		return user_itemList;
	}
	public void setUser_itemList(
			ArrayList<HashMap<String, Object>> user_itemList) {
		this.user_itemList = user_itemList;
	}
	/**
	 * Each argument is stored under a key equal to its parameter name, and speed is boxed as a
	 * Long. sts must be non-null because equals is called on it; "静止" gives car_online, "行驶中"
	 * gives car_online6, and anything else, including an empty string, gives car_outline.
	 */
	public void addItem(String CarName, String sts, String name, String imei,String devicetype, String signalTime ,Date stsTime,
			String timeStr, long speed,String la,String lo,String logoType,String useSts,String course)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("sts", sts);
		map.put("devicetype", devicetype);
		map.put("imei", imei);
		map.put("CarName", CarName);
		map.put("signalTime", signalTime);
		map.put("stsTime", stsTime);
		map.put("timeStr", timeStr);
		map.put("speed", speed);
		map.put("la", la);
		map.put("lo", lo);
		map.put("useSts", useSts);
		map.put("logoType", logoType);
		map.put("course", course);
		if (sts.equals("静止"))
		{
			map.put("icon", R.drawable.car_online);
		} 
		else if (sts.equals("行驶中"))
		{
			map.put("icon", R.drawable.car_online6);
		}  
		else {
			map.put("icon", R.drawable.car_outline);
		}
		// Rows are appended with no check for an existing imei, so adding the same vehicle twice
		// gives two rows.
		user_itemList.add(map);
	}
	/**
	 * @return the isAutoBLEScan
	 */
	public Boolean getIsAutoBLEScan() {
		return isAutoBLEScan;
	}
	/**
	 * @param isAutoBLEScan the AutoBLEScan to set
	 */
	public void setIsAutoBLEScan(Boolean isAutoBLEScan) {
		this.isAutoBLEScan = isAutoBLEScan;
	}
	/**
	 * @return isAutoBLEConnect
	 */
	public Boolean getIsAutoBLEConnect() {
		return isAutoBLEConnect;
	}
	/**
	 * @param isAutoBLEConnect the AutoBLEConnect to set
	 */
	public void setIsAutoBLEConnect(Boolean isAutoBLEConnect) {
		this.isAutoBLEConnect = isAutoBLEConnect;
	}
	
	/**
	 * Clearing the field after dismiss makes a second call do nothing.
	 */
	public void clostGPSLoadingBar() {
		if (GPSLoadingBar != null) {
			GPSLoadingBar.dismiss();
			GPSLoadingBar = null;
		}
	}
	public void startGPSLoadingBar(Context mcontext)
	{
		// Any earlier dialog is closed first, so the field never loses track of a shown dialog.
		clostGPSLoadingBar();
		GPSLoadingBar = ProgressDialog.show(mcontext, "", "自动匹配蓝牙中");
		// Non-cancelable blocks the default back handling, so the key listener below is the only
		// way to close it from the keyboard.
		GPSLoadingBar.setCancelable(false);
		GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// Reads the field rather than the dialog argument, and the field is not
					// cleared here, so a later clostGPSLoadingBar still calls dismiss on it.
					if( GPSLoadingBar.isShowing()  )
					{
						GPSLoadingBar.dismiss();
					}
				}
				// Returning false leaves the key event unconsumed after the dismiss.
				return false;
			}
		});
	}

}
