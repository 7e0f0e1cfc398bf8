/*
 * Shows the VIN the server holds for one device and lets the user confirm it. onCreate takes the
 * imei from the launching intent, opens a modal loading dialog and sends one request tagged 31.
 * The handler turns that reply into the VIN text and the confirm button, then closes the dialog.
 * Confirming forwards the imei and the shown VIN to PageCarOBDActivity and closes this screen;
 * back only reports result code 1.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.example.sunstar.tool.copy.HttpThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PageCarOBDSecondActivity extends Activity
{
	Context context = this;
	//控件创建
	ImageButton button_back_page_alarm;
	Button button_sure;
	TextView tv_vim;
	//提示建创建
	Dialog builder2;
	//返回的数据存储
	String imei;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.page_car_odb_2);

      //控件数据构造
        button_back_page_alarm = (ImageButton) findViewById(R.id.button_back_page_alarm);
    	button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
    	
    	tv_vim=(TextView) findViewById(R.id.textView2);
    	button_sure = (Button) findViewById(R.id.button_sure);
    	button_sure.setOnClickListener(new ButtomOnClickListener());
    	
    	
        
        //界面数据配置
        Intent intents = this.getIntent();
        Bundle bundle1 = intents.getExtras();
        // The launching intent has to carry extras with an imei string; it is the only request
        // parameter and is forwarded again on confirm.
        imei = bundle1.getString("imei");
        //界面的数据获取
        //根据imei获取界面的信息，填充界面
		show_loading_dailog();
		get_vin_from_sever();
	}
	
	public void show_loading_dailog()
	{
		//界面的获取
		View view2 = View.inflate(context,
				R.layout.loading_vim_dialog, null);
		GifView loading_gif = (GifView) view2.findViewById(R.id.loading_gif);
		// 设置加载方式：先加载后显示、边加载边显示、只显示第一帧再显示
		loading_gif.setGifImage(R.drawable.loading);
		loading_gif.setGifImageType(GifView.GifImageType.COVER);
		// 获取builder
		builder2 = new Dialog(context, R.style.dialog);
		// Touches outside do not close it, so it normally stays up until the handler's 31 branch
		// dismisses it.
		builder2.setCanceledOnTouchOutside(false);
		// 为对话框设置内容
		builder2.setContentView(view2);
		builder2.show();
	}
	
	/**
	 * 消息获取数据
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Log.e("handler", "msg.what=" + msg.what+" msg.obj"+msg.obj.toString());
			// what selects the kind of message: 0 is the timeout case and 31 the reply to
			// get_vin_from_sever; other values are ignored.
			switch (msg.what)
			{
			// http超时处理
			case 0:Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT).show();
				break;
			case 31: {
				try
				{
					// The reply text must be a JSON object whose ret object has an integer result,
					// and result 1 means ret also carries vin; a missing key or unparsable text
					// lands in the catch with the same toast as a failed result.
					JSONObject jo = new JSONObject(msg.obj.toString());
					JSONObject ret = jo.getJSONObject("ret");
					// 更新界面
					if (ret.getInt("result") == 1)
					{
						// Only this branch makes the confirm button visible, so confirming needs a
						// successful reply first.
						button_sure.setVisibility(View.VISIBLE);
						tv_vim.setText(ret.getString("vin"));
					}else{
						Toast.makeText(context,  "数据有问题!", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e1)
				{
					e1.printStackTrace();
					Toast.makeText(context,  "数据有问题!", Toast.LENGTH_SHORT).show();
				}
				// Runs after both success and JSON failure, so the loading dialog closes whatever
				// the reply held.
				if(builder2!=null&&builder2.isShowing())
				{
					builder2.dismiss();
				}
			}
				break;
			
			
			}
		}
	};
	/**
	 * 发送http 获取设备的vin
	 */
	 private void get_vin_from_sever() {
			Map<String, Object> params2 = new HashMap<String, Object>();
			params2.put("imei", imei);
			// The tag 31 routes the reply to the matching branch of the handler.
			HttpThread httpthread = new HttpThread(params2, handler, 31);
			httpthread.start_http();
	 }
	
	public class ButtomOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Log.e("ButtomOnClickListener", "id:" + String.valueOf(v.getId()));
			switch (v.getId())
			{
			case R.id.button_back_page_alarm:
				// Back reports result code 1 and forwards nothing.
				PageCarOBDSecondActivity.this.setResult(1);
				PageCarOBDSecondActivity.this.finish();
				break;		
			case R.id.button_sure:
				 Intent intent02 = new Intent();
                 Bundle bundle02 =new Bundle();
                 bundle02.putString("imei", imei); 
                 // The VIN is read back from the text view, so it is whatever the 31 reply last
                 // put there.
                 bundle02.putString("vin", tv_vim.getText().toString()); 
                 intent02.putExtras(bundle02);
                 intent02.setClass(PageCarOBDSecondActivity.this,PageCarOBDActivity.class);
                 startActivity(intent02);	
                 // Finishing after startActivity keeps this screen off the back stack, so back
                 // from PageCarOBDActivity does not return here.
                 PageCarOBDSecondActivity.this.finish();						
				break;
			default:
			}
		}
	}
}
