/*
 * Manages three user-entered emergency contacts and a fourth service number, and lets the user
 * pick one of the four as the default. Contacts are stored as "name:phone" strings under keys
 * sosphone1 to sosphone3 in the "sunstar" preferences, while the service number, the selected
 * index and the default phone come from the shared MapApplication object. onCreate binds the
 * views, then init_the_sos_phone_param fills sosphonelist in slot order and update_the_textview
 * draws it. Adding, deleting and selecting then update the list, the rows, the preferences and the
 * application state together. The selected index and the default phone are written back to
 * preferences in onDestroy.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sunstar.service.SOSPhoneClase;

import java.util.ArrayList;

public class PageSOSSettingActivity extends Activity {
	private ImageView imageView1;
	/**
	 * Index i of checkBox, tv_sos_phone and sosphonelist always refers to slot i: slots 0 to 2 are
	 * contacts and slot 3 is the service number.
	 */
	private CheckBox[] checkBox;
	private TextView[] tv_sos_phone;
	/**
	 * Only three rows, one per contact; the service slot has no row, so it is never hidden or
	 * long-pressed, and a row's visibility marks whether its slot is in use.
	 */
	private RelativeLayout[] lay_sos;
	private MapApplication app;
	/**
	 * Header text for the default; it starts as the application's default phone value and is
	 * replaced by the selected slot's name.
	 */
	private String default_phone_name;
	private TextView tv_SOS_default_phone;
	private ImageButton button_back_page_alarm;
	
	private String sevicephone;
	
	/**
	 * Filled once in init with exactly four entries; the add, delete and select code index into it
	 * directly by slot.
	 */
	private ArrayList<SOSPhoneClase> sosphonelist =new ArrayList<SOSPhoneClase>();
	
	Context context=this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_setting_sos);
		tv_sos_phone =new TextView[4];
		checkBox =new CheckBox[4];
		lay_sos =new RelativeLayout[3];
		
		button_back_page_alarm=(ImageButton)findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		imageView1=(ImageView)findViewById(R.id.imageView1);
		imageView1.setOnClickListener(new ButtomOnClickListener());
		tv_sos_phone[0]=(TextView)findViewById(R.id.tv_sos1);
		tv_sos_phone[1]=(TextView)findViewById(R.id.tv_sos2);
		tv_sos_phone[2]=(TextView)findViewById(R.id.tv_sos3);
		tv_sos_phone[3]=(TextView)findViewById(R.id.tv_sos4);
		tv_SOS_default_phone=(TextView)findViewById(R.id.tv_SOS_phone);
		checkBox[0]=(CheckBox)findViewById(R.id.checkBox1);
		checkBox[0].setOnClickListener(new ButtomOnClickListener());
		checkBox[1]=(CheckBox)findViewById(R.id.checkBox2);
		checkBox[1].setOnClickListener(new ButtomOnClickListener());
		checkBox[2]=(CheckBox)findViewById(R.id.checkBox3);
		checkBox[2].setOnClickListener(new ButtomOnClickListener());
		checkBox[3]=(CheckBox)findViewById(R.id.checkBox4);
		checkBox[3].setOnClickListener(new ButtomOnClickListener());
		lay_sos[0]=(RelativeLayout)findViewById(R.id.lay_sos1);
		lay_sos[1]=(RelativeLayout)findViewById(R.id.lay_sos2);
		lay_sos[2]=(RelativeLayout)findViewById(R.id.lay_sos3);
		
		lay_sos[0].setOnLongClickListener(new OnLongClickListenerImpl());
		lay_sos[1].setOnLongClickListener(new OnLongClickListenerImpl());
		lay_sos[2].setOnLongClickListener(new OnLongClickListenerImpl());
		
		// Must run after the arrays are filled, because it reads checkBox[3] and draws into the
		// rows.
		init_the_sos_phone_param();

	}
	
	private void init_the_sos_phone_param()
	{
		app =(MapApplication) getApplication();
		SharedPreferences sharedata = getSharedPreferences("sunstar", Context.MODE_PRIVATE);
		
		// Missing keys fall back to defaults: slots 1 and 3 parse to visible entries, while ":"
		// for slot 2 splits into no parts and gives an empty, hidden row on first run.
		SOSPhoneClase sosphoneclass1=string_to_SOSPhoneClase(sharedata.getString("sosphone1", "sos1:13000000000"));
		SOSPhoneClase sosphoneclass2=string_to_SOSPhoneClase(sharedata.getString("sosphone2", ":"));
		SOSPhoneClase sosphoneclass3=string_to_SOSPhoneClase(sharedata.getString("sosphone3", "sos3:130xxxxxx"));
		SOSPhoneClase sosphoneclass4=new SOSPhoneClase();
		
		
		sevicephone =app.getSevicePhoneNo();
		// An empty service number hides the fourth checkbox, so the service slot cannot be picked
		// as default; the slot then gets a label saying the number is empty.
		if(sevicephone.length()>0)
		{
			sosphoneclass4.setPhonename("服务商");
		}else
		{
			sosphoneclass4.setPhonename("服务商电话为空");
			checkBox[3].setVisibility(View.GONE);
		}
		
		sosphoneclass4.setPhone(sevicephone);
		
		
		// The add order fixes the slot index used everywhere else.
		sosphonelist.add(sosphoneclass1);
		sosphonelist.add(sosphoneclass2);
		sosphonelist.add(sosphoneclass3);
		sosphonelist.add(sosphoneclass4);
		
		// Stays the header text when no slot matches the application's selection, e.g. a select_no
		// of -1 with a non-empty default phone shows that phone itself.
		default_phone_name =app.getSosdefaultphone();
		
		update_the_textview();

	}
	
	
	/**
	 * Syncs rows, checkboxes and the header with sosphonelist and the application's selection.
	 */
	private void update_the_textview()
	{
		String appdefaultphone =app.getSosdefaultphone();
		
		for(int i=0;i<4;i++)
		{
			String name =sosphonelist.get(i).getPhonename();
			String phone =sosphonelist.get(i).getPhone();
			// Only contact slots have rows; a contact with an empty name or phone is hidden, which
			// show_add_sos_phone_dailog later reads as a free slot.
			if(i<3)
			{
				if((name.length()<1)||(phone.length()<1))
				{
					lay_sos[i].setVisibility(View.GONE);
				}else
				{
					lay_sos[i].setVisibility(View.VISIBLE);
				}
			}
			
			// Exactly one box is checked when select_no is 0 to 3; with -1, none is.
			if(app.getSelect_no()==i)
			{
				checkBox[i].setChecked(true);
				default_phone_name =name;
			}else
			{
				checkBox[i].setChecked(false);
			}
			
			tv_sos_phone[i].setText(name);
		}
		
		// The header depends on the stored default phone, not on select_no: an empty phone shows
		// the "not chosen yet" text even if a box is checked.
		if(appdefaultphone.length()<1)
		{
			tv_SOS_default_phone.setText("还没选择默认救援号码");
		}else
		{
			tv_SOS_default_phone.setText(default_phone_name);
		}

		
		
		
	}
	
	// Parses a stored "name:phone" entry; anything else gives an empty entry
	private SOSPhoneClase string_to_SOSPhoneClase(String sosstring)
	{
		Log.e("string_to_SOSPhoneClase", sosstring);
		SOSPhoneClase  sosphoneclass =new SOSPhoneClase();
		
		// The entry splits at its last colon, as a name may hold one and a phone does not:
		// "a:b:c" gives name "a:b" and phone "c". "abc:" gives one part (trailing empties are
		// dropped) and becomes an empty entry.
		String[] parts =sosstring.split(":(?=[^:]*$)");
		// An entry of just ":" splits into no parts and also becomes empty, which is how deletion
		// clears a slot.
		if(parts.length==2)
		{
			sosphoneclass.setPhone(parts[1]);
			sosphoneclass.setPhonename(parts[0]);
		}else
		{
			sosphoneclass.setPhone("");
			sosphoneclass.setPhonename("");
		}
		
		return sosphoneclass;
	}
	
	

	private class ButtomOnClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			
			Log.e("ButtomOnClickListener", "id:"+String.valueOf(v.getId()));
			
			// Each checkbox maps to its slot index; the add image and the back button share this
			// listener.
			switch(v.getId()){
			case R.id.imageView1:
				show_add_sos_phone_dailog();
				break;
			case R.id.button_back_page_alarm:
				// Only the result code is returned here; the selection reaches preferences later,
				// in onDestroy.
				setResult(RESULT_FIRST_USER);
				finish();
				break;
			case R.id.checkBox1:
				select_the_default_sos_phone(0);
				break;
			case R.id.checkBox2:
				select_the_default_sos_phone(1);
				break;
			case R.id.checkBox3:
				select_the_default_sos_phone(2);
				break;
			case R.id.checkBox4:
				select_the_default_sos_phone(3);
				break;
			}

		}
		
	
	}
	
	private class OnLongClickListenerImpl implements View.OnLongClickListener
	{

		@Override
		public boolean onLongClick(View arg0) {
			
			// Only the three contact rows get this listener; returning true consumes the press, so
			// no click follows.
			switch(arg0.getId()){
			case R.id.lay_sos1:
				show_delect_number_dailog(0);
				break;
			case R.id.lay_sos2:
				show_delect_number_dailog(1);
				break;
			case R.id.lay_sos3:
				show_delect_number_dailog(2);
				break;
			
			}
			return true;
		}
		
	
	}
	
	
	/**
	 * Runs after Android has already toggled the tapped box.
	 */
	private void select_the_default_sos_phone(int no)
	{
		int selectno =app.getSelect_no();

		
		// Tapping the selected box would uncheck it, so it is checked again: the selection can be
		// moved to another slot but not cleared by tapping.
		if(no==selectno)
		{
			checkBox[no].setChecked(true);
		}else
		{
			
			// select_no is -1 after the default contact is deleted, so it is range-checked before
			// use as an index.
			if((selectno>=0)&&(selectno<4))
			{
				checkBox[selectno].setChecked(false);
			}

			checkBox[no].setChecked(true);
			app.setSelect_no(no);
			// Example: tapping checkBox3 gives no 2, so select_no becomes 2, the default phone
			// becomes slot 2's phone, and slot 2's name goes into the header.
			app.setSosdefaultphone(sosphonelist.get(no).getPhone());
			default_phone_name =sosphonelist.get(no).getPhonename();
			tv_SOS_default_phone.setText(default_phone_name);
		}
		
	}
	
	
	/**
	 * Confirms and then deletes one contact slot, 0 to 2.
	 */
	private void show_delect_number_dailog(final int delectno)
	{
		AlertDialog.Builder  alert =new AlertDialog.Builder(this);
		
		alert.setMessage("是否删除亲情号码 "+sosphonelist.get(delectno).getPhonename()+":"+sosphonelist.get(delectno).getPhone());
		// The confirming label sits on the negative button, so the deletion runs from this
		// listener.
		alert.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				SharedPreferences sharedata = getSharedPreferences("sunstar", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor= sharedata.edit();
				// Slot index 0 maps to key sosphone1; writing ":" makes the slot reload as empty.
				editor.putString("sosphone"+String.valueOf(delectno+1), ":");
				editor.commit();
				
				sosphonelist.get(delectno).setPhone("");
				sosphonelist.get(delectno).setPhonename("");
				lay_sos[delectno].setVisibility(View.GONE);
	
				// Deleting the default contact clears the selection in memory and in the header;
				// onDestroy later saves the -1 and the empty phone.
				if(delectno==app.getSelect_no())
				{
					
					app.setSelect_no(-1);
					tv_SOS_default_phone.setText("还没选择默认救援号码");
					app.setSosdefaultphone("");

				}
				
				dialog.dismiss();
				
			}
		}).setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		}).create();
		alert.show();

	}
	
	/**
	 * Offers the first free contact slot for a new entry.
	 */
	private void show_add_sos_phone_dailog()
	{
		
		
		int hadfreeno =-1;
		
		// A hidden row marks a free slot; e.g. with rows 0 and 2 in use, hadfreeno becomes 1.
		for(int ii=0;ii<3;ii++)
		{
			if(lay_sos[ii].getVisibility()==View.GONE)
			{
				hadfreeno =ii;
				break;
			}
		}
		Log.e("show_add_sos_phone_dailog", String.valueOf(hadfreeno));
		// -1 means all three rows are visible, so a toast tells the user to delete one first.
		if(hadfreeno==-1)
		{
			Toast.makeText(context, "最多只能输入三个亲情号码，你可以长按对应的亲情号码进行删除再重新添加！", Toast.LENGTH_LONG).show();
		}else
		{
			// Copied to a final local so the dialog's click listeners can use it.
			final int addno=hadfreeno;
			
			final	View view2 = View.inflate(context, R.layout.add_sos_phone_dialog, null);
			final Dialog builder2 = new Dialog(context,R.style.dialog);
			final EditText et_name =(EditText)view2.findViewById(R.id.et_name);
			final EditText et_phone =(EditText)view2.findViewById(R.id.et_phone);
			et_phone.setInputType(InputType.TYPE_CLASS_PHONE); 
			Button bt1 =(Button)view2.findViewById(R.id.bt1);
			Button bt2 =(Button)view2.findViewById(R.id.bt2);
			
			bt1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View bt) {
					// Closes without saving anything.
					builder2.dismiss();
					
				}
			});
			
			bt2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View bt) {
					// Both fields must be non-empty; text made only of spaces still passes.
					if(et_name.getText().length()<1)
					{
						Toast.makeText(context, "名字不能为空", Toast.LENGTH_LONG).show();
					}else
					if(et_phone.getText().length()<1)
					{
						Toast.makeText(context, "电话号码不能为空", Toast.LENGTH_LONG).show();
					}else
					{
						SharedPreferences sharedata = getSharedPreferences("sunstar", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor= sharedata.edit();
						// Saved as name:phone under the slot's key; the new entry is not made the
						// default.
						editor.putString("sosphone"+String.valueOf(addno+1), et_name.getText().toString()+":"+et_phone.getText().toString()) ;
						editor.commit();
						
						sosphonelist.get(addno).setPhone(et_phone.getText().toString());
						sosphonelist.get(addno).setPhonename(et_name.getText().toString());
						
						tv_sos_phone[addno].setText(et_name.getText().toString());
						lay_sos[addno].setVisibility(View.VISIBLE);
						
						builder2.dismiss();
					}
					
				}
			});
			
			
			builder2.setCanceledOnTouchOutside(true);
			builder2.setContentView(view2);
			builder2.show();
		}
		

		
	}

	@Override
	protected void onDestroy() {
		// The selection is saved only here, so a change reaches preferences only when this
		// activity is destroyed; commit writes synchronously.
		super.onDestroy();
	
		SharedPreferences sharedata = getSharedPreferences("sunstar", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor= sharedata.edit();
		editor.putString("sosdefaultphone", app.getSosdefaultphone()) ;
		editor.putInt("select_no", app.getSelect_no());
		editor.commit();

	}
	
	
	


}
