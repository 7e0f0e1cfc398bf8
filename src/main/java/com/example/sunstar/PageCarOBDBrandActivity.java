/*
 * Shows a pinyin-grouped, fully expanded list of vehicle brands and returns the tapped brand with
 * its command to the caller. The brand list and the command list are filled in step from the "ret"
 * extra, so the same index pairs a brand with its command. The tap handler maps the tapped name
 * back to that index. An AssortView letter strip jumps to the group for the touched letter and
 * shows that letter in a centered popup while the finger is down.
 */
package com.example.sunstar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sunstar.cartpyepage.AssortView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageCarOBDBrandActivity extends Activity{


	private AssortView assortView;
	private ExpandableListView eListView;
	private PinyinAdapter adapter;
	/**
	 * Brand names in JSON array order; names.get(i) belongs with command.get(i).
	 */
	private List<String> names;
	private List<String> command;
	private Context context=this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_car_odb_brand);
		eListView = (ExpandableListView) findViewById(R.id.elist);
		assortView = (AssortView) findViewById(R.id.assort);
		names = new ArrayList<String>();
		command = new ArrayList<String>();
		Intent intents = getIntent();
		Bundle bundle1=intents.getExtras();
	
		// The extra must hold an object whose "ret" array holds objects with "brand" and "command"
		// strings; on a parse error the entries read so far stay and are still listed.
		try {
			JSONObject all = new JSONObject(bundle1.getString("ret"));
			JSONArray marks=all.getJSONArray("ret");
			for (int i = 0; i < marks.length(); i++) {
				JSONObject mark=(JSONObject)marks.get(i);  
				String brand_item=mark.getString("brand");
				String command_item=mark.getString("command");
				names.add(brand_item);
				command.add(command_item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, "数据有问题!", Toast.LENGTH_SHORT)
			.show();
		}

	

		
		adapter=new PinyinAdapter(this,names);
		eListView.setAdapter(adapter);
		eListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intent4 = new Intent();
				Bundle bundle4 = new Bundle();
				// The child's text is looked up in names and its position picks the command, so
				// the adapter must show the exact strings it was given.
				String select_brand=adapter.getChild(groupPosition, childPosition).toString();
				Log.e("PageCarOBDBrandActivity", "select_brand="+select_brand);
				int brand_id=get_the_id_in_brandlist(select_brand);
				Log.e("PageCarOBDBrandActivity", "brand_id="+String.valueOf(brand_id));
				String select_command=command.get(brand_id);
				Log.e("PageCarOBDBrandActivity", "select_command="+select_command);
				bundle4.putString("brand", select_brand);
				bundle4.putString("command", select_command);
				intent4.putExtras(bundle4);
				// Result code 35 carries "brand" and "command" back to the caller.
				setResult(35,intent4);
				finish();
				return false;
			}
		});

		
		for(int i=0, length = adapter.getGroupCount(); i < length; i++) {
			eListView.expandGroup(i);
		}

		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

			View layoutView = LayoutInflater.from(PageCarOBDBrandActivity.this).inflate(
					R.layout.alert_dialog_menu_layout, null);
			TextView text = (TextView) layoutView.findViewById(R.id.content);
			PopupWindow popupWindow;

			@Override
			public void onTouchAssortListener(String str) {
				// A result of -1 means no group has this letter, and the list stays where it is.
				int index=adapter.getAssort().getHashList().indexOfKey(str);
				if (index != -1) {
					eListView.setSelectedGroup(index);
				}
				if (popupWindow != null) {
					text.setText(str);
				} else {
					// The 160 by 160 popup is built on the first touch of a gesture; later moves
					// only change its text.
					popupWindow = new PopupWindow(layoutView, 160, 160, false);
					popupWindow.showAtLocation(getWindow().getDecorView(),
							Gravity.CENTER, 0, 0);
				}
				text.setText(str);
			}

			@Override
			public void onTouchAssortUP() {
				if (popupWindow != null)
					popupWindow.dismiss();
				// Clearing the reference makes the next touch build and show a fresh popup.
				popupWindow = null;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Returns the first index whose name equals brand, or -1 when none does; with duplicate names
	 * the first brand's command is used.
	 */
	private int get_the_id_in_brandlist(String brand){
		for(int i=0;i<names.size();i++){
			if (brand.equals(names.get(i))){
				return i;
			}
		}
		return -1;
	}


}
