/*
 * Routes to a device screen and has no layout of its own. Settypes 1 and 4 forward at once and
 * close. Settype 2 stays open, unseen, first until the device request answers and then until the
 * payment screen returns. This screen closes on a timeout, on bad device data, or on any payment
 * result, which it passes back as its own.
 */
package com.example.sunstar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.example.sunstar.service.SerializableMap;
import com.example.sunstar.tool.copy.HttpThread;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the device screen that the "settype" extra names, with the extras this screen was given
 * (imei, password, devicetype): 1 online commands, 4 LX settings. 2 is the payment centre: it asks
 * for the device's name and platform expiry (10), pays the platform fee in PagePayViewActivity,
 * hands that result back unchanged and shows the order.
 */
public class WebCMDViewActivity extends Activity {
	/**
	 * Filled only for settype 2; showOrder reads both after the payment returns.
	 */
	String imei;
	String name;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("handler", "msg.what=" + msg.what + " msg.obj" + msg.obj);
			switch (msg.what) {
			// A timeout closes this screen without setResult, so the caller gets RESULT_CANCELED.
			case 0:
				Toast.makeText(WebCMDViewActivity.this, "通讯超时,请检测网络", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 10://设备资料
				try {
					JSONObject ret = new JSONObject(msg.obj.toString()).getJSONObject("ret");
					name = ret.getString("name");
					Intent intent = new Intent(WebCMDViewActivity.this, PagePayViewActivity.class);
					intent.putExtra("imei", imei);
					intent.putExtra("name", name);
					intent.putExtra("platformExpire", ret.getString("platformExpire"));
					intent.putExtra("isPayFlowViewType", false);
					// 48 is the only request code started here, which is why onActivityResult does
					// not check it.
					startActivityForResult(intent, 48);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WebCMDViewActivity.this, "设备详情数据有问题!", Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras is used without a check, so the starting intent must carry extras.
		switch (getIntent().getExtras().getInt("settype")) {
		case 1://在线指令
			open(PageOnlineCmdSettingActivity.class);
			break;
		case 2://缴费中心
			imei = getIntent().getExtras().getString("imei");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("imei", imei);
			new HttpThread(params, handler, 10).start_http();
			break;
		case 4://LX设置
			open(PageX9ASettingActivity.class);
			break;
		}
	}

	/** Starts the screen with this screen's extras in its place. */
	private void open(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		// Copies every extra, settype included, so the started screen sees the same imei, password
		// and devicetype.
		intent.putExtras(getIntent());
		startActivity(intent);
		// Finishing at once takes this screen off the back stack, so back returns to the caller.
		finish();
	}

	/** The payment's result goes back to the caller as it came; a payment that ran is shown as an order. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK leads to an order. Any other result, possibly with null data, goes back
		// without one.
		if (resultCode == RESULT_OK) {
			showOrder(data);
		}
		// Set after showOrder, so the caller still gets the payment screen's result code and data
		// unchanged.
		setResult(resultCode, data);
		finish();
	}

	private void showOrder(Intent data) {
		String newdata = data.getStringExtra("newdata");
		Map<String, Object> order = new HashMap<String, Object>();
		// If the account is not stored, the order gets an empty string.
		order.put("account", getSharedPreferences("sunstar", MODE_PRIVATE).getString("account_tv", ""));
		// Only the exact status "9000" counts as paid; any other status, or none, is unpaid.
		order.put("paystatus", "9000".equals(data.getStringExtra("resultStatus")) ? "已支付" : "未支付");
		order.put("name", name);
		order.put("imei", imei);
		order.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		order.put("comment", "到期日期:" + newdata);
		// newdata "终身" books "1200-month", and any other value books "12-month".
		order.put("buywhat", "终身".equals(newdata) ? "1200-month" : "12-month");
		order.put("payway", "alipay");
		SerializableMap orderinfo = new SerializableMap();
		orderinfo.setMap(order);
		Intent intent = new Intent(this, PageOrderingViewActivity.class);
		intent.putExtra("orderinfo", orderinfo);
		startActivity(intent);
	}
}
