/*
 * Shows the app's built-in version, "V2.6", and asks a server for the latest one as soon as the
 * screen opens. onCreate wires the views and calls get_app_last_verson, which hands request
 * parameters and the shared handler to HttpThread. The handler takes code 39 as the JSON version
 * reply and code 0 as a timeout. If the reported version differs from "V2.6", the handler stores
 * the download link and makes the link text clickable. A click on that text opens the link with an
 * ACTION_VIEW intent.
 */
package com.example.sunstar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sunstar.tool.copy.HttpThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PageAppVersiongActivity  extends Activity  {
	Context context = this;
	TextView tv_version_last,tv_version,tv_link;
	ImageButton button_back_page_alarm;	   
	/**
	 * Set only when the server reports a different version, and null until then. onClick checks it
	 * before it builds the URI.
	 */
	String link;
    
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Log.e("handler", "msg.what="+msg.what + " msg.obj" + msg.obj);
			
			switch (msg.what) {
			
			case 39:
				{
					try {
						// msg.obj must be JSON text with a "ret" object. Non-JSON text or a
						// missing key throws JSONException, which the catch below turns into a
						// failure toast.
						JSONObject result = new JSONObject(msg.obj.toString());
						String lastversion = result.getJSONObject("ret").getString("lastversion");
						// Exact, case-sensitive match against the built-in version. For example,
						// both "V2.7" and "v2.6" take the download branch.
						if(lastversion.equals("V2.6"))
						{
							Toast.makeText(context, "当前版本已经是最新版本", Toast.LENGTH_SHORT).show();
							tv_version_last.setText(lastversion);
							tv_link.setVisibility(View.GONE);

						}else{
							Toast.makeText(context, "当前版本还不是最新版，可以点击下面连接下载最新版apk", Toast.LENGTH_SHORT).show();
							tv_version_last.setText(lastversion);
							// Read after lastversion is already shown. If "link" is missing, the
							// catch runs and no click listener gets attached.
							link = result.getJSONObject("ret").getString("link");
							tv_link.setText("点击下载");
							// This is the only place a listener is attached to tv_link, so the
							// text is clickable only after a differing version has arrived.
							tv_link.setOnClickListener(new ButtomOnClickListener());
							
						}
						
					} catch (JSONException e1) {
						e1.printStackTrace();
						Toast.makeText(context, "检测最新版数据有问题!", Toast.LENGTH_SHORT).show();
						tv_link.setText("检测最新版失败");
						
					} 
				}
				break;
			//超时  
			case 0:
				Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT).show();
				tv_link.setText("检测app最新版失败");
				break;
		
			}
				
		}
		
	};
	
	    
        
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.page_app_version);
		
		button_back_page_alarm = (ImageButton) this.findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		tv_version_last = (TextView) this.findViewById(R.id.textView4);
		tv_link = (TextView) this.findViewById(R.id.textView7);
		tv_link.setText(getResources().getString(R.string.signup_agreeTerms));
		
		tv_version = (TextView) this.findViewById(R.id.textView2);
		tv_version.setText("V2.6");
		
		// Runs on every creation of the activity, including recreation after rotation.
		get_app_last_verson();
	}
	
	private void get_app_last_verson()
	{
		
		Map<String, String> params = new HashMap<String, String>();
	    
	    params.put("version","V2.6");
	    
	    // The code 39 passed here must equal the case the handler parses as the version reply.
	    HttpThread httpthread = new HttpThread(params,handler,39);
		httpthread.start_http();	
		
		// Placeholder text that a later handler message replaces.
		tv_link.setText("app版本检测中");
	}
	

	public class ButtomOnClickListener implements View.OnClickListener{      
          
        @Override  
        public void onClick(View v) {
        	
        	Log.e("ButtomOnClickListener", "id:"+String.valueOf(v.getId()));
            switch(v.getId())
            {
            	//转向其它界面
                case R.id.button_back_page_alarm:
                	setResult(1); 
	    			finish();
                 	break;
                //应用版本更新
                case R.id.textView7:
                    {
                    	// Without a stored link there is nothing to open, so only a toast is
                    	// shown.
                    	if(link==null)
                    	{
                    		Toast.makeText(context, "下载链接数据有问题!", Toast.LENGTH_SHORT).show();
                    		break;
                    	}
                    	
                    	//打开浏览器 
                    	Uri uri = Uri.parse(link); 
                    	// ACTION_VIEW lets the system choose an app that can show the URI.
                    	Intent it = new Intent(Intent.ACTION_VIEW, uri); 
                    	
                    	startActivity(it);
                    }
                 	break;
                	
                default:break;
             }
           }  
        }

	 


}
