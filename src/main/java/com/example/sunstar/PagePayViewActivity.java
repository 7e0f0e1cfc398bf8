/*
 * Lets the user buy a one-year or lifetime extension for a device and runs the Alipay payment for
 * it. onCreate reads the name, imei, current expiry and the isPayFlowViewType flag from the
 * intent, precomputes the expiry one year later, and tracks the chosen plan in paymonth through
 * the radio group. The confirm button sends an order request through HttpThread and shows a
 * progress dialog. handler receives the reply and starts PayTask.payV2 on a background thread with
 * the returned order string. mHandler then finishes the activity with RESULT_OK, carrying the pay
 * status and the new expiry text.
 */
package com.example.sunstar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.sunstar.service.PayResult;
import com.example.sunstar.tool.copy.HttpThread;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PagePayViewActivity extends Activity{
	Context context = this;
	
	ProgressDialog GPSLoadingBar;
	
	ImageButton button_back_page_alarm;
	Button button_mode_page_alarm;
	TextView title_label;
	TextView text_3;
	TextView label_1;
	TextView label_2;
	TextView label_3;
	TextView label_4;
	
	/**
	 * When true, the page runs in traffic-fee mode: its own title and expiry caption, request code
	 * 50 instead of 48, and the lifetime option hidden.
	 */
	Boolean isPayFlowViewType;
	/**
	 * 1 selects the one-year plan and 0 the lifetime plan; onCreate starts it at 1.
	 */
	int paymonth;
	/**
	 * Holds the expiry one year after platformExpire, in yyyy-MM-dd form. It stays null if parsing
	 * throws, and label_4 and the returned "newdata" then carry no date.
	 */
	String newdata;
	String imei;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_payview);
		paymonth = 1;
		button_back_page_alarm = (ImageButton)findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		button_mode_page_alarm = (Button)findViewById(R.id.button_mode_page_alarm);
		button_mode_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		title_label = (TextView)findViewById(R.id.title_label);
		text_3 = (TextView)findViewById(R.id.text_3);
		label_1 = (TextView)findViewById(R.id.label_1);
		label_2 = (TextView)findViewById(R.id.label_2);
		label_3 = (TextView)findViewById(R.id.label_3);
		label_4 = (TextView)findViewById(R.id.label_4);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		imei = bundle.getString("imei");
		isPayFlowViewType = bundle.getBoolean("isPayFlowViewType",false);
		title_label.setText(isPayFlowViewType ? "购买设备流量费":"购买平台服务费");
		text_3.setText(isPayFlowViewType ? "流量到期日期:":"平台到期日期");
		label_1.setText(bundle.getString("name"));
		label_2.setText(bundle.getString("imei"));
		String platformExpirestr = bundle.getString("platformExpire");
		label_3.setText(platformExpirestr);
		
		// Calendar.add moves only the year field and keeps the month and day. A Feb 29 is clamped
		// to Feb 28 when the following year is not a leap year.
		try {
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd"); 
			Date date = sdf.parse(platformExpirestr);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.YEAR, 1);
			date = calendar.getTime();
			newdata = sdf.format(date);
		} catch (ParseException e) {    
		    System.out.println(e.getMessage());  
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		label_4.setText(newdata);
		
		RadioGroup group = (RadioGroup)this.findViewById(R.id.radioGroup1);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// radio1 restores the one-year plan and its computed date. radio2 switches to the
				// lifetime plan and shows "lifetime" instead of a date.
				if (checkedId == R.id.radio1) {
					paymonth = 1;
					label_4.setText(newdata);
				}else if (checkedId == R.id.radio2) {
					paymonth = 0;
					label_4.setText("终身");
				}
			}
		});
		RadioButton radio2 = (RadioButton)this.findViewById(R.id.radio2);
		// In traffic-fee mode only radio1 can be chosen, so paymonth stays 1 there.
		radio2.setVisibility(isPayFlowViewType ? View.GONE:View.VISIBLE);
	}
	
	//继承OnClickListener接口
	public class ButtomOnClickListener implements View.OnClickListener{

	   @Override
	   public void onClick(View v) {
	    
			Log.e("ButtomOnClickListener", "id:" + String.valueOf(v.getId()));
			
			switch (v.getId()) {
			case R.id.button_back_page_alarm:
				PagePayViewActivity.this.setResult(1);
				finish();
				break;
			case R.id.button_mode_page_alarm:
				// type is always "1". month is derived from paymonth: 1 gives 12 and 0 gives 1200.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("imei", imei);
				params.put("type", "1");
				params.put("month", paymonth == 0 ? 1200 : 12);//1200为终身  12为一年
				// The request code is 50 in traffic-fee mode and 48 otherwise. handler treats
				// replies with either code the same way.
				HttpThread httpThread = new HttpThread(params,handler,isPayFlowViewType ? 50 : 48);
				httpThread.start_http();
				// The dialog cannot be cancelled by touch. The key listener dismisses it on back
				// key-down but returns false, so the key event still goes on to normal handling.
				GPSLoadingBar = ProgressDialog.show(context, "", "加载中...");
				GPSLoadingBar.setCancelable(false);
				GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_DOWN) { 

								if (GPSLoadingBar.isShowing()==true){
									GPSLoadingBar.dismiss();					
								}

							return false;
						} else
							return false;

					}
				});
				break;

			default:
				break;
			}
	   }
	  }
	
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("handler", "msg.what="+msg.what + " msg.obj" +msg.obj);
			
			switch (msg.what) {
			case 0://网络通讯异常
				Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT).show();
				break;
			case 48:case 50://获取支付宝支付的orderstring
				JSONObject retobj;
				try {
					// The reply must be JSON with a nested "ret" object. That object holds its own
					// "ret" string plus either "orderString" or "msg".
					retobj = new JSONObject(msg.obj.toString());
					retobj = retobj.getJSONObject("ret");
					// A nested ret other than "0" is treated as carrying an order string to pay.
					// "0" takes the branch that shows the server's msg.
					if (!retobj.getString("ret").equals("0")) {
						String orderInfo = retobj.getString("orderString");
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								// 构造PayTask 对象
								PayTask alipay = new PayTask(PagePayViewActivity.this);
								// 调用支付接口，获取支付结果
								Map<String, String> result = alipay.payV2(orderInfo, true);
								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};
						// 必须异步调用
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					}else{
						String msgstr = retobj.getString("msg");
						// An empty msg, or the literal text "null", falls back to the generic
						// "failed to get the payment order" toast.
						if (msgstr.length() >=1 && !msgstr.equals("null")) {
							Toast.makeText(context, msgstr, Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(context, "支付订单获取失败", Toast.LENGTH_SHORT).show();
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "意见提交出错", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			
			// The dialog is dismissed after every message, including network errors and unhandled
			// codes. The null check covers a message arriving before any click has created the
			// dialog.
			if (GPSLoadingBar != null) {
				if ( GPSLoadingBar.isShowing()==true){
					GPSLoadingBar.dismiss();					
				}
			}
			
		}
	};
	
	/**
	 * Tags the pay-result message. mHandler never checks what, so it treats every message it gets
	 * as a payV2 result.
	 */
	private static final int SDK_PAY_FLAG = 1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
            // msg.obj is the result map returned by payV2.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            String resultStatus = payResult.getResultStatus();
            Intent intent = new Intent();  
            // For the lifetime plan the caller receives the text "lifetime" instead of a date.
            if (paymonth == 1) {
            	 intent.putExtra("newdata", newdata);
			}else {
				 intent.putExtra("newdata", "终身");
			}
            intent.putExtra("resultStatus", resultStatus);
            // RESULT_OK is returned whatever the pay status is, so the caller must inspect the
            // "resultStatus" extra.
            PagePayViewActivity.this.setResult(RESULT_OK, intent);    
            finish();
		};
	};	
}
