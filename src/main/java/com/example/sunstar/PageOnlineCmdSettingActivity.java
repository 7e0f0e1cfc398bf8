/*
 * Sends commands for one device, identified by the imei from the Intent, through the server and
 * shows the device's answers. Each button either sends a fixed smscmd string or opens a dialog
 * that builds one: add or delete a center number, or a free-form command. Every request goes
 * through http_send with id 106, which starts HttpThread and shows a loading dialog. handler turns
 * the reply's "result" code into a dialog or a toast and then closes the loading dialog. The last
 * custom command text is kept in savecmd, which is loaded from SharedPreferences "sunstar" in
 * onCreate and written back in onDestroy.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.sunstar.tool.copy.HttpThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PageOnlineCmdSettingActivity extends Activity {

	Context context=this;
	ProgressDialog GPSLoadingBar;
	
	ImageButton button_back_page_alarm;
	Button button2;//版本
	Button button3;//参数设置
	Button button4;//状态
	Button button5;//定位
	Button button6;//添加中心号码
	Button button7;//删除中心号码
	Button button8;//自定义设置
	
	/**
	 * imei goes into every request map as the device key.
	 */
	String imei;
	String password;
	String devicetype;
	/**
	 * Holds the text last typed in the custom-command dialog and prefills that dialog the next
	 * time it opens. The default is "", so it is never null at start.
	 */
	String savecmd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_setting_online_cmd);
		
		button_back_page_alarm=(ImageButton)findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		button2=(Button)findViewById(R.id.button2);
		button2.setOnClickListener(new ButtomOnClickListener());
		button3=(Button)findViewById(R.id.button3);
		button3.setOnClickListener(new ButtomOnClickListener());
		button4=(Button)findViewById(R.id.button4);	
		button4.setOnClickListener(new ButtomOnClickListener());
		button5=(Button)findViewById(R.id.button5);
		button5.setOnClickListener(new ButtomOnClickListener());
		button6=(Button)findViewById(R.id.button6);
		button6.setOnClickListener(new ButtomOnClickListener());
		button7=(Button)findViewById(R.id.button7);
		button7.setOnClickListener(new ButtomOnClickListener());
		button8=(Button)findViewById(R.id.button8);
		button8.setOnClickListener(new ButtomOnClickListener());
		
		Intent intents=getIntent();
		Bundle bundle=intents.getExtras();
		imei=bundle.getString("imei");
		password=bundle.getString("password");
		devicetype=bundle.getString("devicetype");
		
		// Reads back the command text that onDestroy stored, so it persists across visits to this
		// screen.
		SharedPreferences sharedata = getSharedPreferences("sunstar",Context.MODE_PRIVATE);
		savecmd=sharedata.getString("savecmd", "");
	}
	
	public class ButtomOnClickListener implements  View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			Log.e("ButtomOnClickListener", "id:"+String.valueOf(arg0.getId()));
			switch(arg0.getId())
			{
			case R.id.button_back_page_alarm://返回主页面
				setResult(1); //这条消息就返回到 startActivityForResult 的函数中去了  
				PageOnlineCmdSettingActivity.this.finish();
				break;
			case R.id.button2://版本
				
				Map<String,String> newmap0=new HashMap<String,String>();
    	    	newmap0.put("imei",imei);
    	    	// Fixed commands are sent as the "smscmd" value. The server echoes smscmd in its
    	    	// reply, and handler uses it to choose the label for the answer.
    	    	newmap0.put("smscmd","VERSION");
    	    	http_send(newmap0,106);
				
				break;
			case R.id.button4://状态
				
				Map<String,String> newmap00=new HashMap<String,String>();
    	    	newmap00.put("imei",imei);
    	    	newmap00.put("smscmd","STATUS");
    	    	http_send(newmap00,106);
				break;
			case R.id.button3://参数
				
				Map<String,String> newmap01=new HashMap<String,String>();
    	    	newmap01.put("imei",imei);
    	    	newmap01.put("smscmd","PARAM");
    	    	http_send(newmap01,106);
				break;
			case R.id.button5://定位
				
				Map<String,String> newmap02=new HashMap<String,String>();
    	    	newmap02.put("imei",imei);
    	    	// The reply to "123" is shown under the address label in handler.
    	    	newmap02.put("smscmd","123");
    	    	http_send(newmap02,106);
				break;
			case R.id.button6://添加中心号码
				
				show_add_center_phone_dailog();
				
				break;
			case R.id.button7://删除中心号码
				
				show_delete_center_phone_dailog();
				
				break;
			case R.id.button8://自定义
				
				show_custom_dailog();
				
				break;
			}
		}
		
	}
	
	//退出追踪返回
	public void show_button3_dailog(){
		
		// Sends only the imei with id 104. handler has no case for 104, so that reply just closes
		// the loading dialog. The negative button carries the confirm label and the positive
		// button carries cancel.
		AlertDialog alertDialog = new AlertDialog.Builder(this)  
	    .setMessage("是否下发退出追踪查车指令？")  
	    .setTitle("退出追踪查车")  
	    .setNegativeButton("确定", new DialogInterface.OnClickListener() { 
	    	  public void onClick(DialogInterface dialog, int whichButton) { 
	    		  //返回
	    		  Map<String,String> newmap11=new HashMap<String,String>();
	    	    	newmap11.put("imei",imei);
	    	    	http_send(newmap11,104);
	    	  } 
	    	 })
	    .setPositiveButton("取消", new DialogInterface.OnClickListener() {  
	     public void onClick(DialogInterface dialog, int whichButton) {   
	    	  dialog.dismiss(); 
	     }   
	     }).create();
	    alertDialog.show();
	}
	//处理服务器返回的数据
	private Handler handler = new Handler(){  
		@Override
		public void handleMessage(Message msg) {  
			super.handleMessage(msg);  
			  
			Log.e("handler","msg.what="+msg.what+" msg.obj"+msg.obj);

			// id 106 carries command replies and what 0 is shown as a network timeout; any other
			// what only closes the loading dialog below.
			switch(msg.what)
			{
			case 106:
				
				String resp;
				try {
					JSONObject jsonMainObject =new JSONObject(msg.obj.toString());

					// result codes: "0" shows an offline dialog, "1" shows the device's content,
					// and "2" to "6" show toasts. Any other value shows nothing.
					resp=jsonMainObject.getJSONObject("ret").getString("result");
					if(resp.equals("0"))
					{
						show_dialog("设备已离线，该指令只能用于设备在线的情况");
					}
					else if(resp.equals("1"))
					{
						
						String smscmd=jsonMainObject.getJSONObject("ret").getString("smscmd");
						String content=jsonMainObject.getJSONObject("ret").getString("content");
						if(smscmd.equals("VERSION"))
						{
							show_dialog("版本:\r\n"+content);
						}
						else if(smscmd.equals("PARAM"))
						{
							show_dialog("参数设置:\r\n"+content);
						}
						else if(smscmd.equals("STATUS"))
						{
							show_dialog("状态:\r\n"+content);
						}
						else if(smscmd.equals("123"))
						{
							show_dialog("地址:\r\n"+content);
						}
						else if(smscmd.contains("CENTER"))
						{
							show_dialog(content);
						}
						else
						{
							show_dialog(content);
						}
					}
					else if(resp.equals("2"))
					{
						Toast.makeText(context, "当前设备未登录", Toast.LENGTH_SHORT).show();
					}
					else if(resp.equals("3"))
					{
						Toast.makeText(context, "输入指令无法识别", Toast.LENGTH_SHORT).show();
					}
					else if(resp.equals("4"))
					{
						Toast.makeText(context, "指令下发失败，请重新发送", Toast.LENGTH_SHORT).show();
					}
					else if(resp.equals("5"))
					{
						Toast.makeText(context, "设备无响应，请重新发送", Toast.LENGTH_SHORT).show();
					}
					else if(resp.equals("6"))
					{
						Toast.makeText(context, "设备无响应", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "返回数据格式有问题!", Toast.LENGTH_SHORT).show();
				}
				
				
				break;
			case 0:
				Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT).show();
				break;
			}

			// Runs for every message, so a parse error or timeout still closes the loading dialog.
			if(GPSLoadingBar != null && GPSLoadingBar.isShowing())
			{
				GPSLoadingBar.dismiss();  
			}
			  
        }  
	};  
	
	public void http_send(Map<String, String> map,int strID)
	{

		 // Unlike the list screen, a new dialog is shown on every call and the field points to the
		 // newest one, so only that one is dismissed by handler or onDestroy.
		 HttpThread httpthread=new HttpThread(map,handler,strID);
		 httpthread.start_http();
			 GPSLoadingBar= ProgressDialog.show(context,"",  
	                 "Loading...");
			 GPSLoadingBar.setCancelable(false);
			 GPSLoadingBar.setOnKeyListener( 
			     new DialogInterface.OnKeyListener(){  				 
			         @Override 
			         public boolean onKey(DialogInterface arg0, int arg1,
			             KeyEvent arg2) { 
			            if(arg1==KeyEvent.KEYCODE_BACK &&
			                 		arg2.getAction() == KeyEvent.ACTION_DOWN)
			                 { 
			                    // Back hides the dialog without stopping the request, and its
			                    // reply is still shown when it arrives.
			                    if(GPSLoadingBar.isShowing())
			                    GPSLoadingBar.dismiss();  
			                 } 
			                return false; 
			             }});

		
	}
	// 对话框  
    protected void show_dialog(String sb) {  
    	// A reply can come after the screen is closed or recreated, when its window is gone.
    	if (isFinishing() || isDestroyed()) return;
    	// The dialog has no buttons, so it closes only by Back or, after the setting below, by a
    	// tap outside it.
    	AlertDialog alertDialog = new AlertDialog.Builder(this)  
	    .setMessage(sb) 
	    .create();
	    alertDialog.show(); 
	    alertDialog.setCanceledOnTouchOutside(true);//点击外部消失
    }
    
    /**
     * Builds "CENTER,A," followed by the typed number. For example, 12345 gives "CENTER,A,12345".
     * Empty input is not checked, so "CENTER,A," is sent as is.
     */
    public void show_add_center_phone_dailog(){
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);  
		final EditText input = new EditText(this);    
		input.setInputType(InputType.TYPE_CLASS_PHONE);//电话号码类型
        alert.setView(input);
        alert.setMessage("请输入要设置的中心号码");  
        alert.setTitle("中心号码设置");
        alert.setNegativeButton("确定", new DialogInterface.OnClickListener() { 
	    	  public void onClick(DialogInterface dialog, int whichButton) { 
	    		  
	    		  //用户输入
	    		  Map<String,String> newmap05=new HashMap<String,String>();
    	    	  newmap05.put("imei",imei);
    	    	  newmap05.put("smscmd","CENTER,A,"+input.getText().toString());
    	    	  http_send(newmap05,106);
	    	  }
	    	 });
        alert.setPositiveButton("取消", new DialogInterface.OnClickListener() {  
	     public void onClick(DialogInterface dialog, int whichButton) {   
	    	  dialog.dismiss(); 
	     }   
	     });
       alert.create();
       alert.show(); 
	}
    /**
     * Same as the add dialog but with "CENTER,D,". For example, 12345 gives "CENTER,D,12345".
     */
    public void show_delete_center_phone_dailog(){
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);  
		final EditText input = new EditText(this);    
		input.setInputType(InputType.TYPE_CLASS_PHONE);//电话号码类型
        alert.setView(input);
        alert.setMessage("请输入要删除的中心号码");  
        alert.setTitle("中心号码删除");
        alert.setNegativeButton("确定", new DialogInterface.OnClickListener() { 
	    	  public void onClick(DialogInterface dialog, int whichButton) { 
	    		  
	    		//用户输入
	    		  Map<String,String> newmap0cc=new HashMap<String,String>();
    	    	  newmap0cc.put("imei",imei);
    	    	  newmap0cc.put("smscmd","CENTER,D,"+input.getText().toString());
    	    	  http_send(newmap0cc,106);
	    	  
	    	  }
	    	 });
        alert.setPositiveButton("取消", new DialogInterface.OnClickListener() {  
	     public void onClick(DialogInterface dialog, int whichButton) {   
	    	  dialog.dismiss(); 
	     }   
	     });
       alert.create();
       alert.show(); 
	}

    /**
     * Prefills the input with savecmd. Both confirm and cancel store the current text in savecmd,
     * but confirm sends it only when it is non-empty. Closing the dialog with Back leaves savecmd
     * unchanged.
     */
    private void show_custom_dailog(){
		
    	final AlertDialog.Builder alert = new AlertDialog.Builder(this);  
		final EditText input = new EditText(this);
		input.setText(savecmd);
        alert.setView(input);
        alert.setMessage("请输入要自定义的指令");  
        alert.setTitle("自定义设置");
        alert.setNegativeButton("确定", new DialogInterface.OnClickListener() { 
	    	  public void onClick(DialogInterface dialog, int whichButton) { 
	    		  
	    		  //用户输入
	    		  String value=input.getText().toString();
	    		  savecmd=value;
	    		  if(value.length()>0)
	    		  {
	    			  Map<String,String> newmap0cc=new HashMap<String,String>();
	    	    	  newmap0cc.put("imei",imei);
	    	    	  newmap0cc.put("smscmd",value);
	    	    	  http_send(newmap0cc,106);
	    		  }
	    		  else
	    		  {
	    			  Toast.makeText(context, "输入为空，操作失败", Toast.LENGTH_SHORT).show();
	    		  }
	    	  
	    	  }
	    	 });
        alert.setPositiveButton("取消", new DialogInterface.OnClickListener() {  
	     public void onClick(DialogInterface dialog, int whichButton) {  
	    	 savecmd=input.getText().toString();
	    	  dialog.dismiss(); 
	     }   
	     });
       alert.create();
       alert.show(); 
	}
    
    /**
     * Closes a loading dialog that is still showing so it does not outlive the activity's window,
     * then writes savecmd back. commit writes it synchronously before onDestroy returns.
     */
    @Override
    protected void onDestroy() { 
       super.onDestroy(); 
       if(GPSLoadingBar != null && GPSLoadingBar.isShowing())
       {
    	   GPSLoadingBar.dismiss();
       }
       SharedPreferences sharedata1 = getSharedPreferences("sunstar", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor1 = sharedata1.edit();
		editor1.putString("savecmd", savecmd);
		editor1.commit();
    } 
}
