/*
 * Shows a user's vehicle list under a tree of sub-users, with a bar that can be dragged to resize
 * the two areas. onCreate reads login details from the intent extras and sends two requests
 * through HttpThread: code 110 loads the user tree and code 501 loads the vehicle list. The shared
 * handler routes each reply by msg.what to a parser, and a code 54 reply opens PageMapActivity.
 * Vehicle rows live in the application-wide list held by MapApplication, and user_all keeps a copy
 * of the last load for the search box to filter. The bar's position is saved in SharedPreferences
 * "sunstar" and restored on the next start.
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
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sunstar.service.Constant;
import com.example.sunstar.tool.copy.HttpThread;
import com.example.sunstar.tool.copy.WidgetController;
import com.zhy.tree.bean.FileBean;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.SimpleTreeAdapter;
import com.zhy.tree.bean.TreeListViewAdapter;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageCarListActivity extends Activity implements View.OnTouchListener  {

	/**
	 * Loading dialog shared by all requests. Null means no dialog is tracked: http_send then
	 * creates one, and the handler dismisses it and sets it back to null after each reply.
	 */
	ProgressDialog GPSLoadingBar;
	Context context = this;
	ImageButton button_back_page_alarm;
	private ListView mTree;
	private TreeListViewAdapter mAdapter;
	private TextView tv_current_user;
	private EditText SearchEditText;
	private ListView  user_listView;
	private SimpleAdapter user_listItemAdapter;
	/**
	 * Copy of the rows from the last vehicle-list reply. begin_to_search filters from this copy,
	 * so the copy must be refreshed each time a reply is parsed.
	 */
	private ArrayList<HashMap<String, Object>> user_all;
	/**
	 * Tree nodes built from code 110 replies. New entries are appended to the ones already here.
	 */
	private ArrayList<FileBean> mDatas2 = new ArrayList<FileBean>();

	RadioButton car_all;
	RadioButton car_online;
	RadioButton car_outline;
	private RadioGroup  main_tab_group;
	private String currloginNo;
	private String currtype;
	private String username;
	private String password;
	private String devicetype;
	/**
	 * Last queryType sent for the vehicle list. The filter buttons use "-1" for all, "1" for
	 * online and "0" for offline.
	 */
	private String status = "-1";
	
	//拖动使用
	private TextView textView1;
	private RelativeLayout Searchview;
	private MapApplication  app;
	private int lastX;
	private int lastY;
	/**
	 * Screen size in pixels. The width sizes the stacked views and the height limits how far the
	 * bar can be dragged.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Tree height in pixels, which is also the y of the drag bar. onTouch updates it and saves it
	 * on release.
	 */
	private int setting_top;
	private int textView1_height;
	private int searchview_height;
	private int main_tab_group_height;
	/**
	 * True, the default when the extra is absent, makes a vehicle tap open the map. False returns
	 * the chosen vehicle to the caller instead.
	 */
	Boolean return_type ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_car_list);
		app = (MapApplication) this.getApplication();
		button_back_page_alarm = (ImageButton) findViewById(R.id.button_back_page_alarm); 
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());

		
		
		mTree = (ListView) findViewById(R.id.id_tree);
		
		tv_current_user = (TextView) findViewById(R.id.tv_current_user);
		car_all = (RadioButton) findViewById(R.id.car_all);
		car_all.setOnClickListener(new ButtomOnClickListener());
		car_online = (RadioButton) findViewById(R.id.car_online);
		car_online.setOnClickListener(new ButtomOnClickListener());
		car_outline = (RadioButton) findViewById(R.id.car_outline);
		car_outline.setOnClickListener(new ButtomOnClickListener());

		Searchview= (RelativeLayout) findViewById(R.id.Searchview);
		textView1 = (TextView) findViewById(R.id.textView1);
		SearchEditText = (EditText) findViewById(R.id.SearchEditText);
		SearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{ 
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
		        {  
		            // 软键盘动作没有按键事件时按松开处理
		            switch(event == null ? KeyEvent.ACTION_UP : event.getAction()){
		            // The search runs only on ACTION_UP, so a hardware Enter key (which sends DOWN
		            // then UP) searches once. Both events still return handled.
		            case KeyEvent.ACTION_UP:
			            Log.e("setOnEditorActionListener",SearchEditText.getText().toString().trim());
			            begin_to_search(SearchEditText.getText().toString().trim());
			            hintKbTwo();
		                break;
		             default:
		                  break;
		              }
		            handled = true;   
		        }     
		        return handled;    
		    }
		  });
		textView1.setOnTouchListener(this);		
		Display dis = getWindowManager().getDefaultDisplay();
		screenWidth = dis.getWidth();  
		screenHeight = dis.getHeight(); 
		main_tab_group= (RadioGroup) findViewById(R.id.main_tab_group);
		// 用户列表
		user_listView = (ListView) findViewById(R.id.carlistView); 
		user_all = new ArrayList<HashMap<String, Object>>();
		Intent intents = this.getIntent();
		// The caller must start this activity with extras. getBoolean falls back to true if
		// "return_type" is missing, but the string extras may come back null.
		Bundle b = intents.getExtras();
		return_type = b.getBoolean("return_type",true);
		currloginNo = b.getString("loginNo");
		currtype = b.getString("type");
		username = b.getString("username");
		password = b.getString("password");
		tv_current_user.setText(username);
		// Both requests are sent at once and their replies can arrive in either order. The second
		// http_send finds the dialog already shown, so the first reply to arrive dismisses it.
		reloadCarListby110With(currtype,currloginNo);//加载用户树
		reloadCarListby111With(currtype,currloginNo,1,"-1",false);//车辆列表
		SharedPreferences sharedata =  this.getSharedPreferences("sunstar",MODE_PRIVATE);
		// Bar position saved by onTouch, or 120dp converted to pixels on first use.
		setting_top = sharedata.getInt("setting_top", WidgetController.dip2px(context, 120.0F));		
		textView1_height = WidgetController.dip2px(context, 20.0F);
		main_tab_group_height = WidgetController.dip2px(context, 50.0F);
		searchview_height = WidgetController.dip2px(context, 50.0F);			
		UpdateMainView(setting_top);
		

	}
	
	/**
	 * Places the tree, bar, tabs, search box and list one below another, starting from
	 * setting_top. Example at density 2 with setting_top 240: the bar is 40px high and the others
	 * 100px each. The bar sits at 240, the tabs at 280, the search box at 380, and the list's top
	 * margin is 480.
	 */
	private void UpdateMainView(int setting_top) {	
		RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) mTree.getLayoutParams();
		linearParams.height=setting_top;
		linearParams.width=screenWidth;
		mTree.setLayoutParams(linearParams);
		WidgetController.setLayoutY(textView1,setting_top);
		WidgetController.setLayoutY(main_tab_group,textView1_height+setting_top);
		WidgetController.setLayoutY(Searchview,textView1_height+setting_top+searchview_height);
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);  
		lp.setMargins(0, textView1_height+setting_top+main_tab_group_height+searchview_height, 0, 0);
		user_listView.setLayoutParams(lp);
		
	
	}	
	
	
	/**
	 * Builds the tree adapter over mDatas2. Tapping a node switches currloginNo to that node's
	 * login, highlights the row, and reloads page 1 of that user's vehicles with the "all" filter.
	 * currtype stays unchanged.
	 */
	private void inittreelistview() {
		
		try {
			mAdapter = new SimpleTreeAdapter<FileBean>(mTree, this, mDatas2,
                 10);		
			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener()
			{
				@Override
				public void onClick(Node node, int position)
				{
					currloginNo = node.getLoginNo();	
					tv_current_user.setText(node.getName());
					mAdapter.setSelectItem(position);
					reloadCarListby111With(currtype,currloginNo,1,"-1",false);//车辆列表
				}

			});
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
			mTree.setAdapter(mAdapter);
		
	
	}
	private void UpdateTreeListview(){
		try {
			// Requires mAdapter to have been built by inittreelistview. The call declares checked
			// reflection exceptions, which are only printed here.
			mAdapter.TreeListViewUpdateDate(mDatas2,10);
			mAdapter.notifyDataSetChanged();
		      } catch (IllegalArgumentException e) {
		            e.printStackTrace();
		      } catch (IllegalAccessException e) {
		            e.printStackTrace();
		      }
	}
	
	/**
	 * Reply arrives as handler code 110 and is parsed by user_list_data_hale. The search box is
	 * cleared because a reload replaces the list being searched.
	 */
	private void reloadCarListby110With(String type,String loginNo ){
		SearchEditText.setText("");
		Map params6 = new HashMap();
		params6.put("type", type);
		params6.put("loginNo", loginNo);
		http_send(params6,110);
	}
	
	/**
	 * Sent with code 501, which the handler passes to car_list_data_hale. The search box is
	 * cleared so it stays consistent with the unfiltered list that comes back.
	 */
	private void reloadCarListby111With(String type,String loginNo, int pageNo, String queryType, Boolean isadd){
		SearchEditText.setText("");
		Map params6 = new HashMap();
		params6.put("loginType", type);
		params6.put("loginNo", loginNo);
		params6.put("pageNo", pageNo);
		params6.put("queryType", queryType);
		status = queryType;
		http_send(params6,501);
	}
	
	/**
	 * One listener serves the back button and the three filter buttons. Back sets result code 1
	 * and closes the activity. Each filter reloads page 1 for the current user.
	 */
	private class ButtomOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			Log.e("ButtomOnClickListener","id:" + String.valueOf(v.getId()));
			switch(v.getId())
			{
			case R.id.button_back_page_alarm:
				setResult(1);
				finish();
			    break;
			case R.id.car_all:
				reloadCarListby111With(currtype,currloginNo,1,"-1",false);//车辆列表
			    break;
			case R.id.car_online:
				reloadCarListby111With(currtype,currloginNo,1,"1",false);//车辆列表
			    break;
			case R.id.car_outline:
				reloadCarListby111With(currtype,currloginNo,1,"0",false);//车辆列表
			    break;			    
			default:
			    break;					    				
			}
		}
	}

    /**
     * Created on the main thread, so replies are handled on the UI thread. msg.what is the request
     * code and msg.obj holds the reply text.
     */
    private Handler handler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		Log.e("handler", "msg.what="+msg.what+" msg.obj"+msg.obj);
	    		switch(msg.what){
	    		case 501:
	    			car_list_data_hale(msg.obj.toString());
	    			break;
	    		case 110:
	    			user_list_data_hale(msg.obj.toString());
	    			break;
	    		case 54:
                    // Passes the raw code 54 reply and the current login fields to
                    // PageMapActivity. devicetype is the one saved from the last tapped row.
                    Intent intent_to_home = new Intent(); // 创建Intent对象 
                    Bundle bundle1 = new Bundle();  
                    bundle1.putString("id","10"); 
                    bundle1.putString("ret", msg.obj.toString());
                    bundle1.putString("password", password);
                    bundle1.putString("devicetype", devicetype);
                    bundle1.putString("loginNo", currloginNo);
                    bundle1.putString("type", currtype);
                    bundle1.putString("username", username);
                    bundle1.putString("topright", "2");
                    bundle1.putBoolean("homebutton",true);
                    intent_to_home.putExtras(bundle1);
                    intent_to_home.setClass(PageCarListActivity.this, PageMapActivity.class);
                    startActivity(intent_to_home); // 将Intent传递给Activity    	        				
	    		
	    		}
	    		
          		// Runs after every message, including unknown codes, so any reply closes the
          		// loading dialog.
          		if(GPSLoadingBar != null){
					GPSLoadingBar.dismiss();
					GPSLoadingBar = null;
        		}
    		}
	    };    
    
  /**
   * Turns ret.imeiList into display rows through app.addItem, copies them into user_all, rebinds
   * the list and updates the three tab counts. A useSts of "0" marks the row expired whatever
   * devSts says. Otherwise devSts "1" means online and "0" means offline, and any other value
   * shows a blank status.
   */
  private void car_list_data_hale(String response) {
	try {
		// The shared list is emptied before parsing, so a malformed response leaves it empty or
		// partly filled; the catches below then show those rows and a message.
		app.getUser_itemList().clear();
		JSONObject result = new JSONObject(response);
		JSONObject ret = result.getJSONObject("ret");
		JSONArray marks = ret.getJSONArray("imeiList");
		for (int i = 0; i < marks.length(); i++) {
		SimpleDateFormat dateFormater =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONObject mark = (JSONObject) marks.get(i);
		String imei_item = mark.getString("devImei"); // 设备IMEI
		String carNumber = mark.getString("carNumber"); // 车牌号
		// org.json returns the text "null" for a JSON null, so a missing plate shows the
		// placeholder. So does any plate that merely contains "null".
		if(carNumber.contains("null")||carNumber.length()==0)carNumber="车牌号为空";
		String sts =  mark.getString("devSts"); 
		String name = mark.getString("devName"); 
		String devicetype = mark.getString("devType");
		String signalTime = mark.getString("sigTime"); 
		// Only the value shown in the row is replaced. The offline branch re-reads the raw sigTime
		// to choose its own text.
		if (signalTime.equals("null"))signalTime="未上传";
		
		String la = mark.getString("la"); 
		String lo = mark.getString("lo"); 
		
		
		String logoType =  mark.getString("logoType"); 
		String useSts =  mark.getString("useSts"); 
		
		
		String course = mark.getString("course"); //朝向
		
		// locTime must match yyyy-MM-dd HH:mm:ss. A ParseException ends the whole loop. Rows
		// already added stay in the shared list, and the counts are not updated.
		Date stsTime= dateFormater.parse(mark.getString("locTime")); //定位时间, 用系统当前时间去和这个对比,判断是否静止
		// getLong throws JSONException if speed is not numeric, which stops the loop like a parse
		// error.
		long speed = mark.getLong("speed"); 	
		String TimeStr="";
			if(useSts.equals("0")){
				 sts="过期";
			     TimeStr =  "";
			     app.addItem(carNumber, sts , name, imei_item, devicetype, signalTime, stsTime, TimeStr,speed,la,lo,logoType,useSts,course);			     
			}else if(sts.equals("1")){
				// Age of the last position fix, measured in the device's time zone. Example: speed
				// 40 with locTime 90 minutes ago gives 5,400,000 ms, which is over 3,600,000, so
				// the row shows as stationary with its elapsed time. The same fix 10 minutes old
				// shows "40km/h".
				long elapsedMillis = System.currentTimeMillis()-stsTime.getTime();
				 if(speed==0){
					 sts="静止";						
	     		     TimeStr = Constant.check_time_to_now(mark.getString("locTime"));	    
				 }else if(elapsedMillis>1*60*60* 1000)
				 {
					 sts="静止";				
	     		     TimeStr = Constant.check_time_to_now(mark.getString("locTime"));
				 }else{
					 sts="行驶中";
				     // The "###" pattern prints the whole number with no grouping or decimals, so
				     // 57 becomes "57km/h".
				     DecimalFormat df2= new DecimalFormat("###");
				     TimeStr =df2.format(speed)+"km/h";
				 }
			     // 根据车辆当前状态, 进行赋值.
			     app.addItem(carNumber, sts , name, imei_item, devicetype, signalTime, stsTime, TimeStr,speed,la,lo,logoType,useSts,course);
			}else if(sts.equals("0")){
				 sts="离线";
     	         if (mark.getString("sigTime").equals("null")){
     		         TimeStr = "信号数据未上传";
		         }else{
		             TimeStr = Constant.check_time_to_now(mark.getString("sigTime"));	
		         }
     		     app.addItem(carNumber, sts , name, imei_item, devicetype, signalTime, stsTime, TimeStr,speed,la,lo,logoType,useSts,course);
			}else{
				 sts="";
				 TimeStr = "";
				 app.addItem(carNumber, sts , name, imei_item, devicetype, signalTime, stsTime, TimeStr,speed,la,lo,logoType,useSts,course);
			}
		}
	    
	    // ArrayList.clone is shallow, so user_all and the app list share the same row maps. The
	    // search adds those same maps back.
	    user_all = (ArrayList<HashMap<String, Object>>) app.getUser_itemList().clone();
		// Each row map must hold the keys name, icon, sts, CarName and timeStr, which bind in that
		// order to the row's image and text views.
		user_listItemAdapter = new SimpleAdapter(context,app.getUser_itemList(), R.layout.user_list_item, new String[] {"name", "icon", "sts","CarName","timeStr" },
					new int[] { R.id.user_ItemName, R.id.user_ItemImage,R.id.user_ItemState,R.id.user_ItemCarNumber, R.id.user_ItemTimeStr });
    	user_listView.setAdapter(user_listItemAdapter);
   	    // The click listener looks rows up by position in the app list, which backs this adapter,
   	    // so positions match even after a search.
   	    user_listView.setOnItemClickListener(new userlistOnItemListener());
   	    //取出总车辆数字
   	    int allcout = ret.getInt("allCount");
		int onlinecount = ret.getInt("onlineCount");
		// The counts come from the reply's totals, not from the parsed rows. Example: allCount 25
		// and onlineCount 18 give an offline count of 7.
		int outlinecount = allcout-onlinecount;
		car_all.setText("全部("+String.valueOf(allcout)+")");
    	car_online.setText("在线("+String.valueOf(onlinecount)+")");
    	car_outline.setText("离线("+String.valueOf(outlinecount)+")");
		    
    } catch (JSONException e) {
    	e.printStackTrace();
    	Toast.makeText(context, "车辆列表数据有问题!", Toast.LENGTH_SHORT).show();
    	// Rows parsed before the error are copied and shown so the search still works on them. The
    	// tab labels keep their previous counts.
    	user_all = (ArrayList<HashMap<String, Object>>) app.getUser_itemList().clone();
    	carlist_update();
    } catch (ParseException e){
    	e.printStackTrace();
    	Toast.makeText(context, "车辆列表数据有问题!", Toast.LENGTH_SHORT).show();
    	user_all = (ArrayList<HashMap<String, Object>>) app.getUser_itemList().clone();
    	carlist_update();
    } 
}
  
  /**
   * Appends one FileBean per userList entry, built from userId, parentId, username and loginNo.
   * The tree adapter is built only if the reply held at least one entry.
   */
  private void user_list_data_hale(String response) {
		try {
			JSONObject result = new JSONObject(response);
			JSONObject ret = result.getJSONObject("ret");		
			JSONArray itemList = ret.getJSONArray("userList");
			// Set inside the loop, so it becomes true only when userList is not empty. An empty
			// list leaves the tree unbound.
			Boolean haddata = false;
			for (int j = 0; j < itemList.length(); j++) {
				JSONObject uitemList = (JSONObject)itemList.get(j);
				haddata = true;
				String dicname = uitemList.getString("username");
				String dicloginNo =  uitemList.getString("loginNo");
				int dicuserId =  uitemList.getInt("userId");
				int dicparentId =  uitemList.getInt("parentId");
				mDatas2.add(new FileBean(dicuserId,dicparentId,dicname,dicloginNo));
			}
			
			if(haddata){
				Log.e("haddata","ture");	
				inittreelistview();
			}		
			
	} catch (JSONException e) {
		e.printStackTrace();
		Toast.makeText(context, "车辆列表数据有问题!", Toast.LENGTH_SHORT).show();
	} 
	    
	}
  
  /**
   * Builds a new adapter over the current app list each time, so any change to that list, such as
   * a search clearing it, shows at once.
   */
  private void carlist_update(){
	  	user_listItemAdapter = new SimpleAdapter(context,app.getUser_itemList(), R.layout.user_list_item, new String[] {"name", "icon", "sts","CarName","timeStr" },
					new int[] { R.id.user_ItemName, R.id.user_ItemImage,R.id.user_ItemState,R.id.user_ItemCarNumber, R.id.user_ItemTimeStr });
	  	user_listView.setAdapter(user_listItemAdapter); 
    	user_listItemAdapter.notifyDataSetChanged();  	  
  }
  
  /**
   * HttpThread gets the handler and the code, and the handler's switch matches replies by that
   * code. The dialog can't be cancelled by touch. Back dismisses it but leaves GPSLoadingBar set
   * until the handler clears it, so no new dialog appears before then.
   */
  private void http_send(Map params2, int xieyi_id){	
		HttpThread  httpthread= new HttpThread(params2,handler,xieyi_id);	
		httpthread.start_http();		
	    if (GPSLoadingBar == null)
		{					
			GPSLoadingBar = ProgressDialog.show(context, "", "Loading...");
			GPSLoadingBar.setCancelable(false);
			GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						if (GPSLoadingBar.isShowing() == true) {
							GPSLoadingBar.dismiss();
						}
					}
					return false;
				}
			} );
		}	
	}

  @Override
  public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
          lastY = (int) event.getRawY();
          break;
      }
      case MotionEvent.ACTION_UP: {
          // 到手指松开的时候,把高度记忆到整体变量,存储本地
          UpdateMainView(setting_top);                
          SharedPreferences sharedata =  this.getSharedPreferences("sunstar",MODE_PRIVATE);
		  SharedPreferences.Editor sharedata1 = sharedata.edit();
          sharedata1.putInt("setting_top", setting_top);
          sharedata1.commit();       
          break;
      }
      case MotionEvent.ACTION_MOVE: {
              int dy = (int) event.getRawY() - lastY;
              // Starts from the bar's current top, so moves add up. Example: top 240 with the
              // finger 30px lower gives 270.
              int top = v.getTop() + dy;
              if (top <= 0) {
                  top = 0;
              }
              // Keeps the bar at least 250px above the bottom edge. Example: screenHeight 1920
              // with a 40px bar caps the top at 1630.
              if (top >= (screenHeight - textView1_height - 250)) {
            	  top = (screenHeight - textView1_height -250);
              }
              v.layout(0, top, screenWidth, textView1_height+top);
              main_tab_group.layout(0, textView1_height+top, screenWidth, textView1_height+top+main_tab_group_height);
              Searchview.layout(0, textView1_height+top+searchview_height, screenWidth, textView1_height+top+main_tab_group_height+searchview_height);
              user_listView.layout(0, textView1_height+top+main_tab_group_height+searchview_height, screenWidth, textView1_height+top+main_tab_group_height+searchview_height+user_listView.getHeight());
              
              lastY = (int) event.getRawY();
              setting_top = top;
              break;
      }
      
      default:
          break;
      }
      return false;
  }	 
	  
  /**
   * Adapter over the app list that reads each of the five row values as an Integer resource id and
   * sets it as a background.
   */
  public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			// 根据context上下文加载布局
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return app.getUser_itemList().size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates the row and looks up its views only when there is no view to reuse. A
			// recycled view gets its holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.user_list_item, null);
				holder.user_ItemImage = (ImageView) convertView.findViewById(R.id.user_ItemImage);
				holder.user_ItemName = (TextView) convertView.findViewById(R.id.user_ItemName);
				holder.user_ItemState = (TextView)convertView.findViewById(R.id.user_ItemState);
				holder.user_ItemCarNumber = (TextView)convertView.findViewById(R.id.user_ItemCarNumber);
				holder.user_ItemTimeStr = (TextView)convertView.findViewById(R.id.user_ItemTimeStr);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.user_ItemImage.setBackgroundResource((Integer) app.getUser_itemList().get(position).get("icon"));
			holder.user_ItemName.setBackgroundResource((Integer) app.getUser_itemList().get(position).get("name"));
			holder.user_ItemState.setBackgroundResource((Integer) app.getUser_itemList().get(position).get("sts"));
			holder.user_ItemCarNumber.setBackgroundResource((Integer) app.getUser_itemList().get(position).get("CarName"));
			holder.user_ItemTimeStr.setBackgroundResource((Integer) app.getUser_itemList().get(position).get("timeStr"));
			return convertView;
			
		}

	}

	static class ViewHolder {
		public ImageView user_ItemImage;
		public TextView user_ItemName;
		public TextView user_ItemState;
		public TextView user_ItemCarNumber;
		public TextView user_ItemTimeStr;
		
	}
	
/**
 * arg2 is a position in the app list, which backs the adapter. Expired rows show a dialog for
 * their IMEI. Other rows either request code 54 and broadcast the choice, or return it to the
 * caller, depending on return_type.
 */
private class userlistOnItemListener implements AdapterView.OnItemClickListener
{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			
			// "过期" is the status car_list_data_hale gives when useSts is "0".
			if(app.getUser_itemList().get(arg2).get("sts").equals("过期")){
				//点击的是过期, 需要弹出一个提示框
				String imei_id =  (String) app.getUser_itemList().get(arg2).get("imei");
				Constant.showNormalDialog(imei_id,context);
			}else{
				Map params1 = new HashMap();	
				String imei_id =  (String) app.getUser_itemList().get(arg2).get("imei");
				// Saved in the field so the code 54 handler can pass it to PageMapActivity.
				devicetype  =  (String) app.getUser_itemList().get(arg2).get("devicetype");
				String CarName =  (String) app.getUser_itemList().get(arg2).get("name");						
				if(return_type){//绑定车辆跳转到地图
					params1.put("imei", imei_id);
					HttpThread  httpthread= new HttpThread(params1,handler,54);	
					httpthread.start_http();
					// Assigned directly, replacing any dialog reference already held. The handler
					// dismisses it when the code 54 reply arrives.
					GPSLoadingBar = ProgressDialog.show(context, "", "Loading...");
					GPSLoadingBar.setCancelable(false);
					GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() 
					{
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
						{
							if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) 
							{
								if (GPSLoadingBar.isShowing() == true) {
									GPSLoadingBar.dismiss();
								}
							}
							return false;
						}
					});
					Intent intent = new Intent();
					// Sends the chosen vehicle's IMEI, device type and name to any receiver
					// registered for this action.
					intent.setAction("ChangeIMEIReceiver");
					intent.putExtra("imei", imei_id);
					intent.putExtra("devicetype",devicetype);
					intent.putExtra("CarName", CarName);
					sendBroadcast(intent);
				}else{
					Intent intent = new Intent();	
					intent.putExtra("imei", imei_id);
					intent.putExtra("devicetype",devicetype);
					intent.putExtra("CarName", CarName);
					// Result code 1001 carries the same three extras to the activity that started
					// this one.
					setResult(1001,intent);
					finish();
				}
			}
		}	
}
  
	private void hintKbTwo()
	{
		   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		   // Hides the keyboard only when an input method is active and a focused view has a
		   // window token.
		   if(imm.isActive() && getCurrentFocus()!=null){
		        if (getCurrentFocus().getWindowToken()!=null) {
		          imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		          }
		    }
	}
	  
  /**
   * With text, rebuilds the app list in place from the user_all rows whose name, CarName or imei
   * contains it, with matching case. For example, "12" matches a plate containing "A12345". Empty
   * text replaces the app list with a fresh copy of user_all. user_all itself never changes, so
   * each search starts from the full list.
   */
  private void begin_to_search(String searchstr){
		if(searchstr.length()>0){//搜索名称
			app.getUser_itemList().clear();
			for(int i=0;i<user_all.size();i++){
				String name =  (String) user_all.get(i).get("name");
				String carNumber =  (String) user_all.get(i).get("CarName");
				String mimei =  (String) user_all.get(i).get("imei");
				if(name.contains(searchstr)||carNumber.contains(searchstr)||mimei.contains(searchstr)) app.getUser_itemList().add(user_all.get(i));
			}		
			Log.e("user_itemList3", String.valueOf(app.getUser_itemList().size()));
		}else{
			app.setUser_itemList((ArrayList<HashMap<String, Object>>) user_all.clone());
		}
		carlist_update();
	}	  
}
