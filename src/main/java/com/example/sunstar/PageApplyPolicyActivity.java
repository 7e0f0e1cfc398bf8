/*
 * Runs an insurance-policy application form with seventeen tappable rows; row N (lay_buttonN)
 * writes its value into tv_contentN. Most rows open a generic text-input dialog that edits the
 * current value in place. Row 1 picks a code from MainPolicyList, row 6 picks yes or no, row 3
 * picks a date range and row 17 picks one date. The submit button ends the activity with result
 * code 36 and a fixed message under the "result" extra. The back button ends it with code 1. The
 * entered field values stay in the views and are not put into the result.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sunstar.tool.copy.DoubleDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PageApplyPolicyActivity extends Activity  {
	
	Context context = this;
	
	ImageButton button_back_page_alarm;
	Button button_mode_page_alarm;
	/**
	 * Row containers. Each lay_buttonN is paired with the tv_contentN declared below.
	 */
	private RelativeLayout lay_button1,lay_button2,lay_button3,lay_button4,lay_button5;
	private RelativeLayout lay_button6,lay_button7,lay_button8,lay_button9,lay_button10;
	private RelativeLayout lay_button11,lay_button12,lay_button13,lay_button14,lay_button15;
	private RelativeLayout lay_button16,lay_button17;
	private TextView tv_content1,tv_content2,tv_content3,tv_content4,tv_content5;
	private TextView tv_content6,tv_content7,tv_content8,tv_content9,tv_content10;
	private TextView tv_content11,tv_content12,tv_content13,tv_content14,tv_content15;
	private TextView tv_content16,tv_content17;
	/**
	 * Choices for row 1, filled at the end of onCreate before any row can be tapped.
	 */
	private List<String> MainPolicyList;
	
	
	/**
	 * Only code 0, a timeout, is handled. Any other code is just logged.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Log.e("handler", "msg.what="+msg.what + " msg.obj" + msg.obj);
				
			switch (msg.what) {
			//超时  
			case 0:
				Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT).show();
				break;
		
			}
			
		}
	};
	
	    
        
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_applypolicy);
		MainPolicyList = new ArrayList<String>();
		
		button_back_page_alarm = (ImageButton) this.findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		button_mode_page_alarm = (Button) this.findViewById(R.id.button_mode_page_alarm);
		button_mode_page_alarm.setOnClickListener(new ButtomOnClickListener());
		
		// Each row gets its own listener instance. They all dispatch on the clicked view's id, so
		// sharing one instance would behave the same.
		lay_button1 = (RelativeLayout) this.findViewById(R.id.lay_button1);
	    lay_button1.setOnClickListener(new ButtomOnClickListener());
		
	    lay_button2 = (RelativeLayout) this.findViewById(R.id.lay_button2);
	    lay_button2.setOnClickListener(new ButtomOnClickListener());
	    
	    lay_button3 = (RelativeLayout) this.findViewById(R.id.lay_button3);
	    lay_button3.setOnClickListener(new ButtomOnClickListener());
	    
	    lay_button4 = (RelativeLayout) this.findViewById(R.id.lay_button4);
	    lay_button4.setOnClickListener(new ButtomOnClickListener());

	    lay_button5 = (RelativeLayout) this.findViewById(R.id.lay_button5);
	    lay_button5.setOnClickListener(new ButtomOnClickListener());

	    lay_button6 = (RelativeLayout) this.findViewById(R.id.lay_button6);
	    lay_button6.setOnClickListener(new ButtomOnClickListener());

	    lay_button7 = (RelativeLayout) this.findViewById(R.id.lay_button7);
	    lay_button7.setOnClickListener(new ButtomOnClickListener());

	    lay_button8 = (RelativeLayout) this.findViewById(R.id.lay_button8);
	    lay_button8.setOnClickListener(new ButtomOnClickListener());

	    lay_button9 = (RelativeLayout) this.findViewById(R.id.lay_button9);
	    lay_button9.setOnClickListener(new ButtomOnClickListener());

	    lay_button10 = (RelativeLayout) this.findViewById(R.id.lay_button10);
	    lay_button10.setOnClickListener(new ButtomOnClickListener());

	    lay_button11 = (RelativeLayout) this.findViewById(R.id.lay_button11);
	    lay_button11.setOnClickListener(new ButtomOnClickListener());

	    lay_button12 = (RelativeLayout) this.findViewById(R.id.lay_button12);
	    lay_button12.setOnClickListener(new ButtomOnClickListener());

	    lay_button13 = (RelativeLayout) this.findViewById(R.id.lay_button13);
	    lay_button13.setOnClickListener(new ButtomOnClickListener());

	    lay_button14 = (RelativeLayout) this.findViewById(R.id.lay_button14);
	    lay_button14.setOnClickListener(new ButtomOnClickListener());

	    lay_button15 = (RelativeLayout) this.findViewById(R.id.lay_button15);
	    lay_button15.setOnClickListener(new ButtomOnClickListener());

	    lay_button16 = (RelativeLayout) this.findViewById(R.id.lay_button16);
	    lay_button16.setOnClickListener(new ButtomOnClickListener());

	    lay_button17 = (RelativeLayout) this.findViewById(R.id.lay_button17);
	    lay_button17.setOnClickListener(new ButtomOnClickListener());

	    
	    
	    
	    // Value views that the dialogs read from and write into.
	    tv_content1 = (TextView) this.findViewById(R.id.tv_content1);
	    tv_content2 = (TextView) this.findViewById(R.id.tv_content2);
	    tv_content3 = (TextView) this.findViewById(R.id.tv_content3);
	    tv_content4 = (TextView) this.findViewById(R.id.tv_content4);
	    tv_content5 = (TextView) this.findViewById(R.id.tv_content5);
	    tv_content6 = (TextView) this.findViewById(R.id.tv_content6);
	    tv_content7 = (TextView) this.findViewById(R.id.tv_content7);
	    tv_content8 = (TextView) this.findViewById(R.id.tv_content8);
	    tv_content9 = (TextView) this.findViewById(R.id.tv_content9);
	    tv_content10 = (TextView) this.findViewById(R.id.tv_content10);
	    tv_content11 = (TextView) this.findViewById(R.id.tv_content11);
	    tv_content12 = (TextView) this.findViewById(R.id.tv_content12);
	    tv_content13 = (TextView) this.findViewById(R.id.tv_content13);
	    tv_content14 = (TextView) this.findViewById(R.id.tv_content14);
	    tv_content15 = (TextView) this.findViewById(R.id.tv_content15);
	    tv_content16 = (TextView) this.findViewById(R.id.tv_content16);
	    tv_content17 = (TextView) this.findViewById(R.id.tv_content17);
	    
	    
	    // List order is the order the row-1 dialog shows.
	    MainPolicyList.add("A01");
	    MainPolicyList.add("A02");
	    MainPolicyList.add("A03");

	}
	
	
	/**
	 * Copies the list into an array because setItems takes an array. The tapped index then selects
	 * from that same array, so tapping the second entry (which = 1) shows "A02".
	 */
	private void cell1_dailog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The array is sized to the list so that toArray fills it in place instead of allocating
		// another.
		String[] policyCodes = new String[MainPolicyList.size()];
		MainPolicyList.toArray(policyCodes);
		
		builder.setItems(policyCodes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// policyCodes is captured by the listener, so it must stay effectively final.
				tv_content1.setText(policyCodes[which]);
			}
		});
		builder.show();
	}

	
	/**
	 * Inflates a DatePicker layout into a dialog and, on confirm, writes the picked day into row
	 * 17 as yyyy-MM-dd.
	 */
	private void cell17_dailog()
	{
		View v1 = android.view.View.inflate(context,R.layout.datepicker, null);
		final DatePicker datePicker1 = (DatePicker)v1.findViewById(R.id.dp);
		// Starts at the current time. Only year, month and day are overwritten below, and the
		// format drops the time of day.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		AlertDialog.Builder dialo = new AlertDialog.Builder(context);
		dialo.setView(v1);
		// The confirm label sits on the negative button and the cancel label on the positive one,
		// so each button's effect follows its label, not the button constant.
		dialo.setTitle("选择日期")
				//设置对话框的按钮
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						
						// DatePicker and Calendar both count months from 0, so values pass
						// straight through. Month 2 formats as "03".
						calendar.set(datePicker1.getYear(), datePicker1.getMonth(),
								datePicker1.getDayOfMonth());
						SimpleDateFormat datepickerset = new SimpleDateFormat("yyyy-MM-dd");
						String dateset1 = datepickerset.format(calendar.getTime());
							
						tv_content17.setText(dateset1);
						dialog.cancel();
					}
		}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				
				dialog.cancel();	
				
			}
		});
		dialo.show();

	}
	
	
	
	/**
	 * Yes/no choice for row 6. Tapping index 0 writes "是", index 1 writes "否".
	 */
	private void cell6_dailog()
	{
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	      String[] answers = { "是", "否" };
	      builder.setItems(answers, new DialogInterface.OnClickListener() {
	         @Override
	         public void onClick(DialogInterface dialog, int which) {
	        	 tv_content6.setText(answers[which]);
	         }
	     });
	     builder.show();
		
		
	}
	
	/**
	 * Date-range picker for row 3, opened at today's year, month and day.
	 */
	private void cell3_dailog()
	{
		 Calendar c = Calendar.getInstance();    
		 
		 new DoubleDatePickerDialog(this, 0,
	                new DoubleDatePickerDialog.OnDateSetListener() {

	                    @Override
	                    public void onDateSet(DatePicker startDatePicker,
	                            int startYear, int startMonthOfYear,
	                            int startDayOfMonth, DatePicker endDatePicker,
	                            int endYear, int endMonthOfYear, int endDayOfMonth) {

	                        // The months arrive counted from 0, hence the +1. A start month of 0
	                        // prints as "1月".
	                        String textString = String.format(
	                                "%d年%d月%d日至%d年%d月%d日", startYear,
	                                startMonthOfYear + 1, startDayOfMonth, endYear,
	                                endMonthOfYear + 1, endDayOfMonth);

	                        tv_content3.setText(textString);
	                    }
	                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
	                c.get(Calendar.DAY_OF_MONTH), true).show();
		 
		  
		
	}
	
	
	/**
	 * Generic single-line editor: it pre-fills the field's current text and writes the edited text
	 * back into the same TextView only on confirm.
	 */
	private void cell_dailog_input(String title,final TextView tv,int id)
	{
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    alert.setTitle(title);
	    final EditText input = new EditText(this);
		input.setFocusable(true);
		input.setFocusableInTouchMode(true);
	    input.requestFocus();
		input.findFocus();
		
	    // Pre-filling means reopening a row edits its existing value instead of starting empty.
	    input.setText(tv.getText().toString());
		alert.setView(input);
	    // This button carries the cancel label and does nothing, so the dialog closes and tv keeps
	    // its old text.
	    alert.setPositiveButton("取消", new DialogInterface.OnClickListener() {

	      public void onClick(DialogInterface dialog, int whichButton) {
	        // Canceled  
	      }
	    });
	    // The confirm label is on the negative button. Confirming copies the edited text back into
	    // the field.
	    alert.setNegativeButton("确认", new DialogInterface.OnClickListener() {  
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			  tv.setText(input.getText().toString());
			}
		});
	    alert.show();
	    //此编辑框自动获取焦点 虚拟键盘仍未打开，采用定时器200毫秒后在打开 
		Timer timer = new Timer(); 
		// The task runs once, 200 ms after the dialog is shown, on the timer's own thread, and
		// then ends that thread.
		timer.schedule(new TimerTask() { 
			
			@Override 
			public void run() { 
				// Cancelling first makes this a one-shot run, even though schedule with a single
				// delay already runs once.
				timer.cancel();
				if(input!=null)
				{
					  input.setFocusable(true);
					  input.setFocusableInTouchMode(true); 
					  input.requestFocus(); 
					  InputMethodManager inputManager = 
					  (InputMethodManager)input.getContext(). 
					getSystemService(Context.INPUT_METHOD_SERVICE); 
					// Flag 0 asks for the keyboard with no extra options.
					inputManager.showSoftInput(input, 0); 
					   
			    }
				
			} 
		}, 200);
		
	}
	
	
	/**
	 * Returns result code 36 with the given text under key "result", then closes. The form's field
	 * values are not included.
	 */
	private void apply_policy_finish(String alertcontent) {  
        Intent intent=new Intent();  
        intent.putExtra("result",alertcontent);  
        setResult(36,intent);  
        finish();  
    }  
	/**
	 * One dispatcher for every clickable view on the form, chosen by view id.
	 */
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
                case R.id.button_mode_page_alarm:
	    			// The submitted message is a fixed string and does not depend on what was
	    			// entered.
	    			apply_policy_finish("提交保单成功，流水号为002，审核时间2个工作日以上，可以在我的保险查询审核进度"); 
                 	break;
                case R.id.lay_button1:
                	cell1_dailog();
                 	break;
                case R.id.lay_button2:
                	// Rows 2, 4, 5 and 7 to 16 all use the generic text editor with their own
                	// title. The last argument is the row number.
                	cell_dailog_input("盗抢险投保金额",tv_content2,2);
                 	break;
                 case R.id.lay_button3:
                	cell3_dailog(); 
                 	break;
                 case R.id.lay_button4:
                    cell_dailog_input("设备SN号1",tv_content4,4);
                 	break;
                 case R.id.lay_button5:
                	cell_dailog_input("设备SN号2(可选填)",tv_content5,5); 
                 	break;
                 case R.id.lay_button6:
                	cell6_dailog();
                 	break;
                 case R.id.lay_button7:
                	cell_dailog_input("车主姓名",tv_content7,7);
                 	break;
                 case R.id.lay_button8:
                	 cell_dailog_input("车主身份证",tv_content8,8);
                 	break;
                 case R.id.lay_button9:
                	 cell_dailog_input("联系地址",tv_content9,9);
                 	break;
                 case R.id.lay_button10:
                	 cell_dailog_input("联系电话",tv_content10,10);
                 	break;
                 case R.id.lay_button11:
                	 cell_dailog_input("车牌号",tv_content11,11);
                 	break;
                 case R.id.lay_button12:
                	 cell_dailog_input("车辆类型",tv_content12,12);
                 	break;
                 case R.id.lay_button13:
                	 cell_dailog_input("使用性质",tv_content13,13);
                 	break;
                 case R.id.lay_button14:
                	 cell_dailog_input("品牌型号",tv_content14,14);
                 	break;
                 case R.id.lay_button15:
                	 cell_dailog_input("车辆识别码",tv_content15,15);
                 	break;
                 case R.id.lay_button16:
                	 cell_dailog_input("发动机号码",tv_content16,16);
                 	break;
                 case R.id.lay_button17:
                	 // Row 17 uses the single-date dialog, not the range picker used by row 3.
                	 cell17_dailog();
                 	break;
                	
                default:break;
             }
           }  
        }

	 


}
