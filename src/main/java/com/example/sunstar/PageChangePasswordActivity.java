/*
 * Lets a user change the account password and, when the server accepts it, sends them back to the
 * login page signed out. The current password comes in the intent extras and is checked locally,
 * together with the three text fields, before any request goes out. A valid form is sent with
 * HttpThread under tag 51 while a loading dialog is shown. The handler reads the reply. On success
 * it clears the saved auto-login data in the "sunstar" preferences, clears the JPush alias, and
 * opens PageLoginActivity. It then finishes both TabMainPageActivity.instance and this activity.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.sunstar.tool.copy.HttpThread;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PageChangePasswordActivity extends Activity {
	
	Context context = this;
	ImageButton button_back_page_alarm;
	Button button_mode_page_alarm;
	EditText editText1,editText2,editText3;
	
	/**
	 * loginNo and type are sent unchanged with the request; password is only the reference value
	 * for the old-password check.
	 */
	String loginNo;
	String type;
	String password;
	
	/**
	 * Null until the first valid submit, which is why the handler checks it for null before
	 * dismissing.
	 */
	ProgressDialog GPSLoadingBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_changepassword);	
		
		//back button
		button_back_page_alarm = (ImageButton)findViewById(R.id.button_back_page_alarm) ;
        button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
        
        //change password button
        button_mode_page_alarm	= (Button)findViewById(R.id.button_mode_page_alarm);
        button_mode_page_alarm.setOnClickListener(new ButtomOnClickListener());
        
        //editText
        editText1 = (EditText)findViewById(R.id.editText1);
        editText2 = (EditText)findViewById(R.id.editText2);
        editText3 = (EditText)findViewById(R.id.editText3);

        // The activity must be started with an extras bundle, otherwise getExtras returns null and
        // the next line throws.
        Intent intents   = this.getIntent();
		Bundle bundle1 = intents.getExtras();
		loginNo= bundle1.getString("loginNo");
		type= bundle1.getString("type");
		password= bundle1.getString("password");
	}
	
	/**
	 * One class serves both buttons and tells them apart by view id.
	 */
	public class ButtomOnClickListener implements Button.OnClickListener {
		@Override
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:"+String.valueOf(v.getId()));
			
			switch(v.getId()) {
					case R.id.button_back_page_alarm:
					{
						// Result code 1 tells the calling activity that the user left through the
						// back button.
						PageChangePasswordActivity.this.setResult(1);
						PageChangePasswordActivity.this.finish();
						break;
					}
					case R.id.button_mode_page_alarm:
					{
						before_change_password_handle();				
						break;
					}
			}
			
			
		}	
	}
	
	/**
	 * The checks run in order and only the first one that fails shows its toast, so empty fields
	 * are reported before a wrong old password or a mismatched confirmation. The request is sent
	 * only when every check passes.
	 */
	private void before_change_password_handle() {
		
		String oldPassword = editText1.getText().toString();
		String newPassword = editText2.getText().toString();
		String confirmPassword = editText3.getText().toString();
		if (oldPassword.length() == 0) {
			Toast.makeText(context, "旧密码不能为空", Toast.LENGTH_SHORT).show();
		}
		else if (newPassword.length() == 0) {
			Toast.makeText(context, "新密码不能为空", Toast.LENGTH_SHORT).show();				
		}
		else  if (confirmPassword.length() == 0) { 	 			
			Toast.makeText(context, "确认新密码不能为空", Toast.LENGTH_SHORT).show();		
		}
		else if ( !oldPassword.equals(password)){
			Toast.makeText(context, "旧密码不正确", Toast.LENGTH_SHORT).show();	
		}			
		else if ( !newPassword.equals(confirmPassword)){
			Toast.makeText(context, "二次输入密码不一致", Toast.LENGTH_SHORT).show();	
		}
		else {	
			Map params1 = new HashMap();						
			params1.put("loginNo",loginNo);  //用户账号
			params1.put("type",type);

			params1.put("oldpassword",editText1.getText().toString());//旧密码
			params1.put("newpassword",editText2.getText().toString());//新密码
			HttpThread httpthread= new HttpThread(params1,handler,51);
			httpthread.start_http();
				
			// The dialog cannot be cancelled by the system, but the key listener dismisses it on a
			// Back key-down. The request keeps running either way, and the handler's later dismiss
			// is guarded by isShowing.
			GPSLoadingBar = ProgressDialog.show(context, "", "Loading...");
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
		}
	
	}
	/**
	 * Built in a field initializer of the activity, so this Handler is bound to the main thread's
	 * looper and can update views and show toasts.
	 */
	private Handler handler= new Handler(){   //handler处理函数
	@Override
		public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.e("handler", "msg.what="+msg.what+" msg.obj" +msg.obj);
		switch (msg.what ) {	  	
	    	case 51: {		    		
	    		try {
					// Expected reply shape is {"ret":{"ret":...,"msg":...}}. A JSONException shows a
					// toast, and the dialog is still dismissed after the switch.
					JSONObject json=new JSONObject(msg.obj.toString());
					String ret=json.getJSONObject("ret").getString("ret");
					// A ret of "0" means the server refused. Its msg is shown unless it is empty
					// or the literal text "null", in which case a generic failure toast is used.
					if (ret.equals("0")) 
					{  //失败
						String msg_str = json.getJSONObject("ret").getString("msg");
						if ( ( msg_str.length() < 1)  || msg_str.equals("null")) {
							Toast.makeText(context, "修改账号密码失败!", Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(context,msg_str,Toast.LENGTH_SHORT).show();
						}				
					}
					else {
						
						//关闭虚拟键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the soft keyboard before leaving this window, so it does not stay
						// open over the login page.
						if (imm != null) {
							imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
						}
						
						//修改密码后，自动跳到登录界面。清空自动密码
						Toast.makeText(context,"修改账号密码成功,请重新登录!",Toast.LENGTH_LONG).show();
						
						// checkBox2 set to false and an empty password_str stop the login page
						// from signing in again with the old password; commit writes synchronously
						// before the activity switch.
						SharedPreferences sharedata1 = getSharedPreferences("sunstar", Context.MODE_PRIVATE);
						SharedPreferences.Editor Editor = sharedata1.edit();	
						Editor.putBoolean("checkBox2",false);    
						Editor.putString("password_str", "");	
						Editor.commit();
						
						/*JPush取消*/
						JPushInterface.setAliasAndTags(context, "", null, new TagAliasCallback() {  
							@Override
							public void gotResult(int arg0, String arg1, Set<String> arg2) {
								if (arg0 == 0) {
									Log.i("JPush", "账号取消完成");
								}
							}
					    });
						


						Intent intent7= new Intent();
						intent7.setClass(PageChangePasswordActivity.this, PageLoginActivity.class);
						startActivity(intent7);
						// TabMainPageActivity.instance must be non-null here, and finishing it
						// together with this activity leaves the login page as the visible screen.
						TabMainPageActivity.instance.finish();
						PageChangePasswordActivity.this.finish();				
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context,"数据有问题!",Toast.LENGTH_SHORT).show();
				}
	    		break;		    		
	    	}
	    	case 0:{   	
	    		Toast.makeText(context,"通讯超时,请检测网络",Toast.LENGTH_SHORT).show();
	    		break;
	    	}
	    }
	
	
	    // Runs after every message, including a failed parse or an unlisted what value, so the
	    // loading dialog never outlives the reply.
	    if (GPSLoadingBar != null) {
			if ( GPSLoadingBar.isShowing() ) 
			GPSLoadingBar.dismiss();
		}	   
	}
	};

}
