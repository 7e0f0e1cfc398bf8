/*
 * Shows how many activations remain for a device, together with its VIN and time, and decides
 * whether the user may continue. Everything shown comes from the launching intent's extras; no
 * request is made. A count of "0" reveals a buy button and a notice and disables the continue
 * button. Otherwise continuing sends the imei to PageCarOBDFirstActivity and closes this screen.
 */
package com.example.sunstar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class PageCarOBDZeroActivity extends Activity
{
	Context context = this;
	ImageButton button_back_page_alarm;
	Button button_next;
	Button button_buy;
	String imei;
	
	 TextView tv_vin;
	 TextView tv_time;
	 TextView tv_num_is_0;
	 TextView tv_num;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_car_odb_0);
		// 控件数据构造
		button_back_page_alarm = (ImageButton) findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		button_next = (Button) findViewById(R.id.button_next);
		button_next.setOnClickListener(new ButtomOnClickListener());		

		button_buy = (Button) findViewById(R.id.button_buy);
		button_buy.setOnClickListener(new ButtomOnClickListener());
		
		tv_vin=(TextView) findViewById(R.id.textView4);
		tv_time=(TextView) findViewById(R.id.textView5);
		tv_num_is_0=(TextView) findViewById(R.id.textView6);
		tv_num=(TextView) findViewById(R.id.textView1);
		
		Intent intents = this.getIntent();
		Bundle bundle1 = intents.getExtras();
		imei=bundle1.getString("imei");
		// num is kept and compared as text, so only the exact string "0" counts as exhausted; "00"
		// or " 0" would still allow continuing.
		String numstr=bundle1.getString("num");
		// 界面数据配置
		tv_num.setText("剩余激活次数:"+numstr+"次");
		if(numstr.equals("0"))
		{
			button_buy.setVisibility(View.VISIBLE);
			tv_num_is_0.setVisibility(View.VISIBLE);
			// setOnClickListener above makes the view clickable, so setClickable(false) must come
			// after it to take effect; the grey background only signals the disabled state.
			button_next.setBackgroundColor(Color.LTGRAY);
			button_next.setClickable(false);
		}else
		{
			// Both views are hidden explicitly for a nonzero count, so their visibility does not
			// depend on the layout.
			button_buy.setVisibility(View.GONE);
			tv_num_is_0.setVisibility(View.GONE);
		}
	    tv_vin.setText(bundle1.getString("vin"));
		tv_time.setText(bundle1.getString("time"));		
	}

	public class ButtomOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Log.e("ButtomOnClickListener", "id:" + String.valueOf(v.getId()));
			switch (v.getId())
			{case R.id.button_back_page_alarm:
				PageCarOBDZeroActivity.this.setResult(1);
				PageCarOBDZeroActivity.this.finish();
				break;
			case R.id.button_next:// 继续激活
				 Intent intent02 = new Intent();
                 Bundle bundle02 =new Bundle();
                 bundle02.putString("imei", imei); 
                 // Only the imei is passed on; vin, time and num are not forwarded.
                 intent02.putExtras(bundle02);
                 intent02.setClass(PageCarOBDZeroActivity.this,PageCarOBDFirstActivity.class);
                 startActivity(intent02);
                 PageCarOBDZeroActivity.this.finish();
				break;
			case R.id.button_buy:// 重新购买		
			    // The buy button only shows a toast and leaves this screen open.
			    Toast.makeText(context,  "进入购买页面，未实装!", Toast.LENGTH_SHORT).show();
				break;
			default:
			}
		}
	}
}
