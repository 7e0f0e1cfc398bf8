/*
 * Runs the login screen. It first restores the saved account, password, checkbox states and an
 * account history list from the "sunstar" preferences, then either logs in at once or waits for
 * the login button. A login posts a request body built by xml_packet.main on a background thread
 * and passes the reply to handler_http on the main thread. handler_http parses the JSON "ret"
 * object and, on success, triggers push registration through mHandler and opens
 * TabMainPageActivity. The history list lives in datas, is mirrored to the Status_size and
 * Status_i preference keys, and is shown in a drop-down PopupWindow that reports picks and
 * deletions back through handleMessage.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.jpush.android.api.TagAliasCallback;

import com.example.sunstar.tool.copy.EncryptUtil;
import com.example.sunstar.tool.copy.OptionsAdapter;
import com.example.sunstar.tool.copy.xml_packet;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PageLoginActivity extends Activity implements Handler.Callback{
	private Button button;
	private ImageView image;
	
	/**
	 * Popup width in pixels, set in initWedget to the password field's width plus 30; for example,
	 * a 400 px field gives a 430 px popup.
	 */
	private int pwidth;
	private PopupWindow selectPopupWindow=null;
	private OptionsAdapter optionsAdapter=null;
	/**
	 * In-memory account history shared by the popup adapter, the login button and handleMessage;
	 * index i matches preference key "Status_"+i.
	 */
	private ArrayList<String> datas=new ArrayList<String>();
	private ListView listView=null;
	private Handler handler;
	/**
	 * Stays false until initWedget has built the popup, so the drop-down image ignores taps before
	 * selectPopupWindow exists.
	 */
	private boolean flag=false;
	Context context = this;
	EditText password_tv;
	EditText account_tv;
	Button login_button ;
	CheckBox checkBox1;//记住密码
	CheckBox checkBox2;//自动重新登录
	private MapApplication app;
	/**
	 * Progress dialog shared by both request methods and handler_http, which dismisses it when a
	 * reply or failure arrives.
	 */
	ProgressDialog GPSLoadingBar;
	private Boolean bell;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.login_page);
		
		app = ((MapApplication) getApplication());
		//清空应用程序中的行车数据表
		app.getUser_itemList().clear();
		
		app.BLEIMEI = "";
		
		account_tv = (EditText) findViewById(R.id.textView2);		
		password_tv = (EditText) findViewById(R.id.textView3);
		password_tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		login_button = (Button) findViewById(R.id.button1);
		

		ButtomOnClickListener buttomOnClickListener = new ButtomOnClickListener(); //申明监听器  
  		login_button.setOnClickListener(buttomOnClickListener); 
  		
  		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);//记住密码
  		checkBox2 = (CheckBox) findViewById(R.id.checkBox2);//自动重新登录
  		
  		// Saved password is empty unless "remember password" was checked at the last login, so
  		// auto-login below falls through to the empty-field toast in that case.
  		SharedPreferences sharedata=getSharedPreferences("sunstar", Context.MODE_PRIVATE);
        String account_str = sharedata.getString("account_tv", "");	
        String password_str = sharedata.getString("password_str", "");
        Boolean checkBox1_bo = sharedata.getBoolean("checkBox1", false);
        Boolean checkBox2_bo = sharedata.getBoolean("checkBox2", false);
        account_tv.setText(account_str);
        password_tv.setText(password_str);
        checkBox1.setChecked(checkBox1_bo);
        checkBox2.setChecked(checkBox2_bo);
        
        datas.clear();
        // Reads only Status_size entries; a missing Status_i key adds null to datas.
        int size = sharedata.getInt("Status_size", 0);
	    	    	
	    for(int i=0;i<size;i++)
    	{		    		
    		datas.add(sharedata.getString("Status_"+i, null));		    		
    	}
	    // Auto-login fires straight from onCreate with the restored fields, before the window has
	    // focus or the popup exists.
	    if(checkBox2_bo == true){//自动重新登录
	    	if(account_tv.getText().length() >=1 
					&&password_tv.getText().length() >=1){		    		
				httpUrlConnection(account_tv.getText().toString(),password_tv.getText().toString());
			}
			else{	
				Toast.makeText(context, "登录帐号或者密码 为空,请输入...", Toast.LENGTH_SHORT).show();
			}	
	    }	    		
	}
	
	/**
	 * View widths are 0 until layout, so the popup is built here, once the window has focus and
	 * password_tv has a measured width; flag makes the body run only on the first call.
	 */
	@Override  
    public void onWindowFocusChanged(boolean hasFocus) {  
        super.onWindowFocusChanged(hasFocus);
        while(!flag)
        {
        	initWedget();
        	flag=true;
        }	
    }  
	
	/**
	 * Shows a blocking progress dialog, then sends the credentials from a new thread, because
	 * network I/O cannot run on the main thread; the outcome always comes back as a message to
	 * handler_http.
	 */
	private void httpUrlConnection(final String accont_str,final String password_str) {
		GPSLoadingBar = ProgressDialog.show(this, "", "登录中...");
		GPSLoadingBar.setCancelable(false);
        // Touches outside do not cancel the dialog, but Back still dismisses it; the request
        // thread keeps running and its reply is still handled.
        GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (GPSLoadingBar.isShowing()) {
                        GPSLoadingBar.dismiss();
                        
                    }
                }
                // Returning false leaves the key event unconsumed, so normal Back handling also
                // proceeds.
                return false;
            }
        });
		new Thread() {
			public void run() {

				BufferedReader in = null;
				PrintWriter out = null;
				String result = "";
				String content = null;
				
				try {
				Map<String,String> parms = new HashMap<String,String>();
				
				parms.put("loginNo", accont_str);
				parms.put("password", password_str);
									
				// Request type code "100" with the loginNo and password map; xml_packet.main turns
				// them into the text posted as the body.
				content = xml_packet.main("100", parms);
				
				String path = "http://login.example:8088/AppServer/server.do";

				URL url = new URL(path);
				HttpURLConnection connection = 
				(HttpURLConnection) url.openConnection();

				connection.setRequestProperty("accept", "*/*");
				connection.setRequestProperty("connection",
				"Keep-Alive");
				connection.setRequestProperty("user-agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
				// Enabling output makes the connection send the body as a POST.
				connection.setDoOutput(true);
				connection.setDoInput(true);

				out = new PrintWriter(
				connection.getOutputStream());

				out.print(content);
				out.flush();
							

				in = new BufferedReader(new InputStreamReader(
				connection.getInputStream()));

				String line;
				// readLine drops line breaks, so a multi-line reply is joined into one string
				// before JSON parsing.
				while ((line = in.readLine()) != null) {
					result += line;
				}
	
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				// what 0 carries the raw reply; anything other than 4 or 35 is treated as a login
				// reply by handler_http.
				handler_http.sendMessage(msg);

				}
				catch(Exception e){
					e.printStackTrace();
	
					Message msg = new Message();
					msg.what = 4;
					msg.obj = "";
					handler_http.sendMessage(msg);

					}
					
					finally{

						try {
						if (out != null) {
							out.close();
						}
						if (in != null) {
							in.close();
						}
	
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
		
	/**
	 * Built during field initialisation on the main thread, so its handleMessage runs on the UI
	 * thread and may touch views and start activities.
	 */
	private Handler handler_http = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (GPSLoadingBar != null && GPSLoadingBar.isShowing()) {
				GPSLoadingBar.dismiss();
			}

			// Logs the body; for what 4 this is the empty string.
			Log.e("handleMessage", msg.obj.toString());				
			if (msg.what == 4) {
				
				if (GPSLoadingBar != null && GPSLoadingBar.isShowing()) {
					GPSLoadingBar.dismiss();
				}
						Toast.makeText(context, "服务器连接失败", Toast.LENGTH_SHORT).show();
					
				} 
			else if (msg.what == 35) {//obd校验
				if(msg.obj!=null)
				{
					Log.e("handleMessage", msg.obj.toString());
					show_dialog(msg.obj.toString());
				}
				else
				{
					show_dialog("返回为空");
				}
			}
			else{
						try {
							// Expects a top-level object with a "ret" object holding "type"; a
							// missing key or a non-JSON body throws and lands in the "error 2"
							// toast.
							JSONObject jsonobj_ret = new JSONObject(msg.obj.toString()).getJSONObject("ret");
							if(jsonobj_ret.getString("type").equals("-1"))
							{
								Toast.makeText(context, "登录帐号或者密码错误!", Toast.LENGTH_SHORT).show();
							}
							else 
							{
								Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
								// Queues push registration under the trimmed account text;
								// mHandler handles it on the main thread.
								mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, account_tv.getText().toString().trim()));
								
								Intent intent1 = new Intent();
								 Bundle bundle= new Bundle();
							     // The next activity gets the whole raw reply and the typed
							     // password, because this activity finishes right after starting
							     // it.
							     bundle.putString("ret", msg.obj.toString());
							     bundle.putString("password", password_tv.getText().toString());
								intent1.putExtras(bundle);
								intent1.setClass(PageLoginActivity.this, TabMainPageActivity.class);
								PageLoginActivity.this.startActivity(intent1);
								PageLoginActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "登录帐号或者密码错误2!", Toast.LENGTH_SHORT).show();
						}
						}
			}		
	};
		
	/**
	 * The adapter gets a Handler bound to this activity as its callback, so list events reach
	 * handleMessage below.
	 */
	private void initWedget(){
		handler = new Handler(this);
		image = (ImageView) findViewById(R.id.btn_select);
		int width=password_tv.getWidth();
		pwidth=width+30;
		image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(flag){
					popupWindwShowing();
				}
			}			
		});
		 initPopuWindow(); 
	}
		
	private void initPopuWindow()
	{
		View loginwindow=this.getLayoutInflater().inflate(R.layout.options, null);
		listView=(ListView) loginwindow.findViewById(R.id.list);
		optionsAdapter=new OptionsAdapter(this, handler, datas);
		listView.setAdapter(optionsAdapter);
		// Focusable popup with a transparent bitmap background, so a touch outside it dismisses
		// it.
		selectPopupWindow = new PopupWindow(loginwindow, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
		
	public void popupWindwShowing(){
		// Shifted 30 px left so that, with the extra 30 px in pwidth, it still reaches the field's
		// right edge.
		selectPopupWindow.showAsDropDown(account_tv,-30,0);
	}
		
	public void dismiss(){
		selectPopupWindow.dismiss();
	}
	
	
	
	@Override
	public boolean handleMessage(Message message) {
		// Case 1 fills the account field with the picked entry and closes the popup; case 2
		// deletes an entry and rewrites the stored list.
		Bundle data=message.getData();
		switch(message.what){
		case 1:
			int selIndex=data.getInt("selIndex");
			account_tv.setText(datas.get(selIndex));
			dismiss();
			break;
		case 2:
			int delIndex=data.getInt("delIndex");
			datas.remove(delIndex);
			optionsAdapter.notifyDataSetChanged();
			
			// After a delete, Status_size shrinks, for example from 3 to 2, and only Status_0 and
			// Status_1 are rewritten; the old Status_2 stays stored but is never read, because
			// onCreate stops at Status_size.
			SharedPreferences.Editor sharedata1 = getSharedPreferences("sunstar", Context.MODE_PRIVATE).edit();	        
	        sharedata1.putInt("Status_size", datas.size());
			for(int i = 0; i<datas.size();i++)
	        {
				//先将之前的记录remove掉
	        	sharedata1.remove("Status_"+ i);
	        	sharedata1.putString("Status_"+ i, datas.get(i));  
	        }			
			sharedata1.commit();  	
			break;
		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing
		// here.
		return false;
	}
		  
	public class ButtomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:" + String.valueOf(v.getId()));
			switch (v.getId()) {
			
			case R.id.button1:
				// Both fields must be non-empty; otherwise nothing is saved or sent.
				if (account_tv.getText().length() >=1 
						&&password_tv.getText().length() >=1)
				{
					//将数据存入sharedPreference
			        //获取Editor
			        
			        SharedPreferences.Editor sharedata1 = getSharedPreferences("sunstar", Context.MODE_PRIVATE).edit();	        
			        
					 // A new account is appended only once, so logging in again with a known
					 // account leaves the history order unchanged.
					 if(!datas.contains(account_tv.getText().toString())){
						 datas.add(account_tv.getText().toString());
					 }				        
			        
			        sharedata1.putInt("Status_size", datas.size());
					for(int i = 0; i<datas.size();i++)
			        {
						//先将之前的记录remove掉
			        	sharedata1.remove("Status_"+ i);
			        	sharedata1.putString("Status_"+ i, datas.get(i));  
			        }
			        if(checkBox1.isChecked())//记住密码
			        {
			        	sharedata1.putString("password_str",password_tv.getText().toString());        
			        }
			        else
			        {
			        	sharedata1.putString("password_str","");
			        }	
			        // Account and checkbox states are saved before the request, so they persist
			        // even if the login then fails.
			        sharedata1.putString("account_tv",account_tv.getText().toString()); 
			        sharedata1.putBoolean("checkBox1",checkBox1.isChecked()); 
			        sharedata1.putBoolean("checkBox2",checkBox2.isChecked());//自动重新登录
			        sharedata1.commit();       
			        
			        httpUrlConnection(account_tv.getText().toString(),password_tv.getText().toString());
				}
				else{
						Toast.makeText(context, "登录帐号或者密码 为空,请输入...", Toast.LENGTH_SHORT).show();
				}				
			break;
			}
		}
	}
	
	protected void show_dialog(String sb) {
		Dialog alertDialog = new AlertDialog.Builder(this).setMessage(
				sb).create();
		alertDialog.show();
		// Touching outside the dialog closes it.
		alertDialog.setCanceledOnTouchOutside(true);		
	}
	
	private void for_test_httpUrlConnection(final String accont_str) {
		GPSLoadingBar = ProgressDialog.show(this, "", "obd校验中...");
		GPSLoadingBar.setCancelable(false);
        GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (GPSLoadingBar.isShowing()) {
                        GPSLoadingBar.dismiss();
                        
                    }
                }
                return false;
            }
        });
		new Thread() {
			public void run() {

				BufferedReader in = null;
				PrintWriter out = null;
				String result = "";
				String content = null;
				
				try {
				Map<String,String> parms = new HashMap<String,String>();
				
				parms.put("imei", accont_str);
									
				content = xml_packet.main("35", parms);
				
				String path = "http://obd-check.example:51038/appserver/server.do";

				URL url = new URL(path);
				HttpURLConnection connection = 
				(HttpURLConnection) url.openConnection();

				connection.setRequestProperty("accept", "*/*");
				connection.setRequestProperty("connection",
				"Keep-Alive");
				connection.setRequestProperty("user-agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
				connection.setDoOutput(true);
				connection.setDoInput(true);

				out = new PrintWriter(
				connection.getOutputStream());

				out.print(content);
				out.flush();
							

				in = new BufferedReader(new InputStreamReader(
				connection.getInputStream()));

				String line;
				while ((line = in.readLine()) != null) {
					result += line;
				}
	
				Message msg = new Message();
				msg.what = 35;
				msg.obj = result;
				handler_http.sendMessage(msg);

				}
				catch(Exception e){
					e.printStackTrace();
	
					Message msg = new Message();
					msg.what = 4;
					msg.obj = "";
					handler_http.sendMessage(msg);

					}
					
					finally{

						try {
						if (out != null) {
							out.close();
						}
						if (in != null) {
							in.close();
						}
	
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Registers with XGPushManager using the current account field text as the account; the
	 * callback only logs the token or error code.
	 */
	private void register_TXpush(){			  
		Log.e("TPush","注册成功测试");		  
		XGPushManager.registerPush(getApplicationContext(), account_tv.getText().toString(), new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {				
				Log.e("TPush","注册成功，设备token为："+data);
			}			  
			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.e("TPush","注册失败，错误码："+errCode+",错误信息："+msg);
			}
		});
	}
	
	private void testmain(){
		String test = null;
		String imei = "123451234500001";
		//加密
		test = EncryptUtil.encryptBLE(imei);			
		Log.e("test",test);
	}
	
	/**
	 * The only message code mHandler acts on; it is sent after a successful login.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {       
        @Override       
        public void gotResult(int code, String alias, Set<String> tags) {           
        	String logs ;
            switch (code) {           
            case 0:                
            	logs = "Set tag and alias success";               
            	Log.i("mAliasCallback", logs);              
            	break;
            case 6002:                
            	logs = "Failed to set alias and tags due to timeout. Try again after 60s.";                
            	Log.i("mAliasCallback", logs);
            	mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);                
                break;         
            	default:                
            		logs = "Failed with errorCode = " + code;   
            		Log.e("mAliasCallback", logs);
            }       
            }  
		};	
	
	/**
	 * Created on the main thread, so register_TXpush runs there; any other code is only logged.
	 */
	private final Handler mHandler = new Handler() {        
        @Override      
        public void handleMessage(android.os.Message msg) {        
        	super.handleMessage(msg);            
        	switch (msg.what) {           
        	case MSG_SET_ALIAS:
        			Log.d("mAliasCallback", "Set alias in handler."); 
              		register_TXpush();
              		break;                  
        	default:                
        		Log.i("mAliasCallback", "Unhandled msg - " + msg.what);
        		}    
        	}  
    };
     
}
