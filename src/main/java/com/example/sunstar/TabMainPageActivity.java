/*
 * Parses the login reply once in onCreate, then works from two places. The click listener either
 * starts a screen with the saved login and car fields or sends a request keyed by a code, and the
 * handler receives each reply under that same code. Changing the car, by broadcast or by result
 * 1001, replaces imei, devicetype and CarName together and reloads the car's status and settings,
 * so later requests and screens use the new car. Only requests sent with a loading dialog have it
 * dismissed when their reply arrives.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.example.sunstar.bluetooth.BluetoothLeService;
import com.example.sunstar.carviewcontroller.TabView;
import com.example.sunstar.tool.copy.HttpThread;
import com.example.sunstar.tool.copy.ServiceMonitor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen after login: four pages in vPager, switched by the tab bar (codes 301–304) and
 * by the same codes returned from a screen started here. It keeps the login state and the current
 * car, which the page entries hand on.
 */
public class TabMainPageActivity extends Activity {
	/**
	 * Set in onCreate to the latest instance; nothing here clears it.
	 */
	public static TabMainPageActivity instance;
	Context context = this;
	private MapApplication app;
	ViewFlipper vPager;
	TabView mTabView;
	TextView textCarnumber;
	/**
	 * Created by sendForCurrentCar and dismissed at the end of handleMessage. Replies 59 and 63
	 * return before that point.
	 */
	ProgressDialog GPSLoadingBar;
	/**
	 * The raw login reply, kept whole because the user data button reads more keys from it later.
	 */
	String ret;
	String loginNo;
	String type;
	String username;
	String password;
	//当前车辆
	String imei;
	String devicetype;
	String CarName;

	/**
	 * Created on the main thread, so its messages run there and may start activities. msg.what is
	 * the code passed to HttpThread, and 0 reports a timeout.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("handler", "msg.what=" + msg.what + " msg.obj" + msg.obj);
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT).show();
				break;
			// Replies 59 and 63 answer loadCurrentCar, which shows no dialog, so their return
			// skips the dismissal at the end.
			case 59://车辆状态 of the current car, shown by the fuel page
				app.mcarStatusObject.setDadaWith(msg.obj.toString(), context);
				return;
			case 63://车辆设置 of the current car, shown by the fuel page
				app.mYCKCSetModel.setDadaWith(msg.obj.toString(), context);
				return;
			case 10://设备资料
				try {
					// If any of the eight keys is missing, getString throws and no page opens;
					// only the toast shows.
					JSONObject ret10 = new JSONObject(msg.obj.toString()).getJSONObject("ret");
					Intent intent = new Intent(context, PageDeviceDataActivity.class);
					for (String key : new String[] { "enableDate", "platformExpire", "userExpire", "imei",
							"deviceSim", "ICCID", "model", "version" }) {
						intent.putExtra(key, ret10.getString(key));
					}
					startActivityForResult(intent, 5);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "设备详情数据有问题!", Toast.LENGTH_SHORT).show();
				}
				break;
			case 31:// OBD激活: a device activated before shows its remaining count, else its VIN
				try {
					JSONObject mret = new JSONObject(msg.obj.toString()).getJSONObject("ret");
					Intent intent = new Intent().putExtra("imei", imei);
					if (mret.has("num")) {
						intent.setClass(context, PageCarOBDZeroActivity.class).putExtra("num", mret.getString("num"))
								.putExtra("vin", mret.getString("vin")).putExtra("time", mret.getString("time"));
					} else {
						intent.setClass(context, PageCarOBDSecondActivity.class);
					}
					startActivityForResult(intent, 31);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "数据有问题!", Toast.LENGTH_SHORT).show();
				}
				break;
			case 54: {//车辆地图: the current car's position
				Intent intent = new Intent(context, PageMapActivity.class);
				intent.putExtra("id", "10");
				intent.putExtra("ret", msg.obj.toString());
				intent.putExtra("password", password);
				intent.putExtra("devicetype", devicetype);
				intent.putExtra("loginNo", loginNo);
				intent.putExtra("type", type);
				intent.putExtra("username", username);
				intent.putExtra("topright", "1");
				startActivityForResult(intent, 5);
			}
				break;
			default:
				break;
			}
			// Reached after every code except 59 and 63, a timeout included, so the dialog closes
			// whether or not the reply was usable.
			if (GPSLoadingBar != null && GPSLoadingBar.isShowing()) {
				GPSLoadingBar.dismiss();
			}
		}
	};

	/**
	 * Lets another screen change the current car while this one stays underneath. It is registered
	 * in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mChangeIMEIReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setCurrentCar(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main_page);
		instance = this;
		app = (MapApplication) getApplication();
		// Starting the service makes it store itself in the application's mBluetoothLeService once
		// the system creates it.
		startService(new Intent(this, BluetoothLeService.class));
		vPager = (ViewFlipper) findViewById(R.id.vPager);
		textCarnumber = (TextView) findViewById(R.id.textCarnumber);
		mTabView = (TabView) findViewById(R.id.mtabview);
		mTabView.setCustomCallBack(new TabView.CustomCallBack() {
			@Override
			public void onclick(int code) {
				showPage(code);
			}
		});
		// Each id gets its own listener instance. An id added here also needs a case in onClick,
		// or the default branch ignores it.
		int[] buttons = { R.id.page1_button1, R.id.page1_button2, R.id.page1_button3, R.id.page1_button4,
				R.id.page3_button1, R.id.page3_button2, R.id.page3_button3, R.id.page3_button4,
				R.id.page3_button5, R.id.page3_button6, R.id.page3_button7, R.id.page3_button8, R.id.page3_button9,
				R.id.button1_page4, R.id.button2_page4, R.id.button3_page4, R.id.button4_page4,
				R.id.button_system_massage };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(new ButtomOnClickListener());
		}

		Intent intents = getIntent();
		// The extras must be present. ret holds JSON whose "ret" object carries the account and
		// the first car.
		ret = intents.getExtras().getString("ret");
		password = intents.getExtras().getString("password");
		try {
			// Keys are read in order, so a missing key leaves that field and every field after it
			// unset, while earlier fields stay filled.
			JSONObject mret = new JSONObject(ret).getJSONObject("ret");
			loginNo = mret.getString("loginNo");
			type = mret.getString("type");
			username = mret.getString("username");
			app.setSevicePhoneNo(mret.getString("sevicePhoneNo"));
			app.setSuperiorTpye(mret.getInt("superiorType"));
			imei = mret.getString("imei");
			devicetype = mret.getString("devicetype");
			CarName = mret.getString("CarName");
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, "登录数据有问题!", Toast.LENGTH_SHORT).show();
		}
		textCarnumber.setText("当前车辆:" + CarName);
		// Runs after imei is read, because both requests send it.
		loadCurrentCar();
		registerReceiver(mChangeIMEIReceiver, new IntentFilter("ChangeIMEIReceiver"));
		//报警推送服务的心跳账号
		SharedPreferences.Editor editor = getSharedPreferences(ServiceMonitor.ACTION, Context.MODE_PRIVATE).edit();
		// The account is stored as type and loginNo joined by an underscore: type 2 and loginNo
		// 888 give "2_888". commit writes it synchronously, before ServiceMonitor is started
		// below.
		editor.putString("type_loginNo", type + "_" + loginNo);
		editor.commit();
		startService(new Intent(context, ServiceMonitor.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mChangeIMEIReceiver);
	}

	/** Codes 301–304 show pages 1–4. */
	private void showPage(int code) {
		if (code >= 301 && code <= 304) {
			// Code 303 shows child 2, the third page. The range check makes other result codes,
			// such as a plain cancel, leave the page alone.
			vPager.setDisplayedChild(code - 301);
		}
	}

	/** Takes imei, devicetype and CarName from the car list's broadcast or result 1001. */
	private void setCurrentCar(Intent data) {
		// All three fields are replaced together, so a missing extra becomes null rather than
		// keeping the old value.
		imei = data.getStringExtra("imei");
		devicetype = data.getStringExtra("devicetype");
		CarName = data.getStringExtra("CarName");
		textCarnumber.setText("当前车辆:" + CarName);
		loadCurrentCar();
	}

	/** Loads the current car's status (59) and car settings (63) into the app's models. */
	private void loadCurrentCar() {
		requestForCurrentCar(59);
		requestForCurrentCar(63);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 carries a newly picked car, and every other result code is tried as a page code.
		// The request code is never consulted, so screens started with 5, 31 or 48 are treated
		// alike.
		if (resultCode == 1001) {
			setCurrentCar(data);
		} else {
			showPage(resultCode);
		}
	}

	/** Sends request code for the current car; the handler goes on with its reply. */
	private void requestForCurrentCar(int code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("imei", imei);
		// The reply reaches handler with what equal to code.
		new HttpThread(params, handler, code).start_http();
	}

	/** Sends request code for the current car while a loading dialog shows. */
	private void sendForCurrentCar(int code) {
		requestForCurrentCar(code);
		// Each call replaces GPSLoadingBar, so the handler dismisses only the newest dialog.
		GPSLoadingBar = ProgressDialog.show(context, "", "Loading...");
	}

	/** Starts a screen with the current car's imei; a TabView code it returns switches the page. */
	private void startWithImei(Class<?> screen) {
		Intent intent = new Intent(context, screen);
		intent.putExtra("imei", imei);
		startActivityForResult(intent, 5);
	}

	public class ButtomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:" + String.valueOf(v.getId()));
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.page1_button1://车辆地图
				// The map, device data and OBD buttons only send a request; the handler opens
				// their screens once the reply arrives.
				sendForCurrentCar(54);
				break;
			case R.id.page1_button2://车辆列表
				intent.setClass(context, PageCarListActivity.class);
				intent.putExtra("loginNo", loginNo);
				intent.putExtra("type", type);
				intent.putExtra("username", username);
				intent.putExtra("password", password);
				intent.putExtra("return_type", false);
				startActivityForResult(intent, 5);
				break;
			case R.id.page1_button3://导航到车
				intent.setClass(context, PageZuizongActivity.class);
				intent.putExtra("imei", imei);
				intent.putExtra("id", "11");
				startActivityForResult(intent, 5);
				break;
			case R.id.page1_button4://消息中心
				intent.setClass(context, PageNoteCenterActivity.class);
				intent.putExtra("loginNo", loginNo);
				intent.putExtra("type", type);
				startActivityForResult(intent, 5);
				break;
			case R.id.page3_button7://设备资料
				sendForCurrentCar(10);
				break;
			case R.id.page3_button1://车门
				startWithImei(PageCarDoorViewActivity.class);
				break;
			case R.id.page3_button2://远程启动
				startWithImei(PageRemoteCarViewActivity.class);
				break;
			case R.id.page3_button3://油量
				startWithImei(PageFuelViewActivity.class);
				break;
			case R.id.page3_button4://行车记录
				startWithImei(PageMileageViewActivity.class);
				break;
			case R.id.page3_button5://车辆设置
				startWithImei(PageYCKCSettingActivity.class);
				break;
			case R.id.page3_button6://SOS号码
				intent.setClass(context, PageSOSSettingActivity.class);
				startActivityForResult(intent, 5);
				break;
			case R.id.page3_button8://OBD激活
				sendForCurrentCar(31);
				break;
			case R.id.page3_button9://车辆保险
				intent.setClass(context, PagePolicyActivity.class);
				intent.putExtra("imei", imei);
				intent.putExtra("password", password);
				intent.putExtra("devicetype", devicetype);
				startActivityForResult(intent, 5);
				break;
			case R.id.button1_page4://修改密码
				intent.setClass(context, PageChangePasswordActivity.class);
				intent.putExtra("loginNo", loginNo);
				intent.putExtra("type", type);
				intent.putExtra("password", password);
				startActivityForResult(intent, 5);
				break;
			case R.id.button2_page4://用户资料
				try {
					// The user data comes from the saved login reply, not a new request. A missing
					// key stops filling extras, but the page still opens with the keys read so
					// far.
					JSONObject mret = new JSONObject(ret).getJSONObject("ret");
					for (String key : new String[] { "linkman", "name", "tel", "address" }) {
						intent.putExtra(key, mret.getString(key));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.setClass(context, PageUserDataActivity.class);
				startActivityForResult(intent, 5);
				break;
			case R.id.button3_page4://意见反馈
				startWithImei(PageFeedbackActivity.class);
				break;
			case R.id.button4_page4://版本检测
				intent.setClass(context, PageAppVersiongActivity.class);
				startActivityForResult(intent, 5);
				break;
			case R.id.button_system_massage://系统消息
				intent.setClass(context, PageSystemMassageListActivity.class);
				startActivityForResult(intent, 5);
				break;
			default:
				break;
			}
		}
	}
}
