/*
 * Shows the details of one order, read from a SerializableMap passed in the "orderinfo" intent
 * extra, and closes with result code 1 when the back button is pressed. onCreate binds the views
 * and copies six map values straight into labels. It then turns the "buywhat" value into a period
 * label and the "payway" value into an icon and caption.
 */
package com.example.sunstar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sunstar.service.SerializableMap;

public class PageOrderingViewActivity extends Activity{

	ImageButton button_back_page_alarm;
	Context context = this;
	
	TextView label1;
	TextView label2;
	TextView label3;
	TextView label4;
	TextView label5;
	TextView label6;
	TextView label7;
	TextView tv_userid;
	ImageView imageView1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_orderingview);
		
		button_back_page_alarm = (ImageButton)findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		label1 = (TextView)findViewById(R.id.label1);
		label2 = (TextView)findViewById(R.id.label2);
		label3 = (TextView)findViewById(R.id.label3);
		label4 = (TextView)findViewById(R.id.label4);
		label5 = (TextView)findViewById(R.id.label5);
		label6 = (TextView)findViewById(R.id.label6);
		label7 = (TextView)findViewById(R.id.label7);
		tv_userid = (TextView)findViewById(R.id.tv_userid);
		imageView1 = (ImageView)findViewById(R.id.imageView1);
		
		getIntent();
		// Every key read below must be present. Each value is dereferenced with toString, so a
		// missing extra or a missing key throws and ends onCreate.
		SerializableMap serializableMap =
                (SerializableMap) getIntent().getExtras().get("orderinfo");
		label1.setText(serializableMap.getMap().get("account").toString());
		label2.setText(serializableMap.getMap().get("paystatus").toString());
		label4.setText(serializableMap.getMap().get("name").toString());
		label5.setText(serializableMap.getMap().get("imei").toString());
		label6.setText(serializableMap.getMap().get("time").toString());
		label7.setText(serializableMap.getMap().get("comment").toString());
		
		// Matching uses case-sensitive equals. "12-month" shows one year, "1200-month" shows
		// lifetime, and any other value clears label3.
		String buyway =  serializableMap.getMap().get("buywhat").toString();
		if (buyway.equals("12-month")) {
			label3.setText("一年");
		}else if(buyway.equals("1200-month")){
			label3.setText("终身");
		}else{
			label3.setText("");
		}
		// Only "alipay" and "wechatpay" set the icon and caption. Any other value leaves
		// imageView1 and tv_userid as the layout defines them.
		String payway =  serializableMap.getMap().get("payway").toString();
		if (payway.equals("alipay")) {
			imageView1.setBackgroundResource(R.drawable.zhifubao);
			tv_userid.setText("支付宝支付");
		}else if (payway.equals("wechatpay")) {
			imageView1.setBackgroundResource(R.drawable.weixing);
			tv_userid.setText("微信支付");
		}
		
		
	}
	
	//继承OnClickListener接口
	public class ButtomOnClickListener implements View.OnClickListener{

	   @Override
	   public void onClick(View v) {
	    
			// Every click is logged at error level with the view id, whichever button it was.
			Log.e("ButtomOnClickListener", "id:" + String.valueOf(v.getId()));
			
			switch (v.getId()) {
			case R.id.button_back_page_alarm:
				// The caller receives result code 1 when the page is left through the back button.
				PageOrderingViewActivity.this.setResult(1);
				finish();
				break;

			default:
				break;
			}
	   }
	  }
	
}
