/*
 * Feeds an ExpandableListView from a list of HeaderModel days, each holding its CellModel trips.
 * Group rows show a day's title and totals for mileage, fuel and time, and child rows show the
 * same fields for one trip. The adapter holds the caller's list itself: flashData swaps in a new
 * list and notifies the view, which then asks for counts and rows again.
 */
package com.example.sunstar.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.example.sunstar.R;

import java.util.ArrayList;

/**
 * Trip log list: one group per day (HeaderModel) with its trips (CellModel) as children.
 */
public class ExPandableListViewAdapter extends BaseExpandableListAdapter {
	private ArrayList<HeaderModel> data_list;
	private LayoutInflater mInflater;

	/**
	 * datas must not be null, because getGroupCount calls size on it as soon as the list is drawn.
	 */
	public ExPandableListViewAdapter(Context context, ArrayList<HeaderModel> datas) {
		this.mInflater = LayoutInflater.from(context);
		data_list = datas;
	}

	public void flashData(ArrayList<HeaderModel> datas) {
		// Replacing the reference and then notifying makes the list rebuild its rows from the new
		// days.
		data_list = datas;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child position indexes into that day's getList(); both positions must be in range.
		return data_list.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, so a row's id changes when days or trips shift.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled row is reused, but all four texts are set again below, so no old trip's text
		// stays on it.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_main_children, parent, false);
		}
		CellModel cell = data_list.get(groupPosition).getList().get(childPosition);
		((TextView) convertView.findViewById(R.id.children_tv1)).setText(cell.getTitle());
		((TextView) convertView.findViewById(R.id.children_tv2)).setText(cell.getDescirbeBymileage());
		((TextView) convertView.findViewById(R.id.textView1)).setText(cell.getDescirbeByoilWear());
		((TextView) convertView.findViewById(R.id.textView2)).setText(cell.getDescirbeBytimeUsed());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A day with an empty trip list shows no children when expanded.
		return data_list.get(groupPosition).getList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data_list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return data_list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Same reuse as for child rows; a group row always gets all four header texts again.
			convertView = mInflater.inflate(R.layout.activity_main_father, parent, false);
		}
		HeaderModel header = data_list.get(groupPosition);
		((TextView) convertView.findViewById(R.id.father_tv1)).setText(header.getTitle());
		((TextView) convertView.findViewById(R.id.father_tv2)).setText(header.getDescirbeBymileage());
		((TextView) convertView.findViewById(R.id.father_tv3)).setText(header.getDescirbeByoilWear());
		((TextView) convertView.findViewById(R.id.father_tv4)).setText(header.getDescirbeBytimeUsed());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	// 行程可点击,打开行程详情
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
