/*
 * Wraps an inflated list layout in a PopupWindow whose ListView shows itemList through an
 * ArrayAdapter. Callers add items, set a click listener that receives the tapped position, and
 * dismiss the window once a choice is made.
 */
package com.example.sunstar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * The title bar's drop-down menu: a PopupWindow holding a list of the items added; a tap on an item
 * goes to the listener with the item's position.
 */
public class modepopmenu {
	private PopupWindow popupWindow;
	private ListView listView;
	/**
	 * The adapter reads this list directly, so adding to it and then notifying is how new rows
	 * appear.
	 */
	private ArrayList<String> itemList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public modepopmenu(Context context) {
		View view = View.inflate(context, R.layout.modepopmenu, null);
		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new ArrayAdapter<String>(context, R.layout.pomenu_item, itemList);
		listView.setAdapter(adapter);
		// The width comes from the popmenu_width dimension and the height wraps the rows; the last
		// argument makes the window focusable.
		popupWindow = new PopupWindow(view, context.getResources().getDimensionPixelSize(R.dimen.popmenu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public void addItems(String[] items) {
		// Items are appended after any added before, and duplicates are kept.
		for (String item : items) {
			itemList.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The position the listener gets is the item's index in itemList, in the order of the addItems
	 * calls.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
