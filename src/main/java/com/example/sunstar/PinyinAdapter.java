/*
 * Fills an AssortPinyinList from the given names once, in the constructor, and then answers every
 * group and child request of an ExpandableListView from that list by position. Group rows and
 * child rows are both plain TextViews, filled by the shared row helper with the group key or the
 * child name.
 */
package com.example.sunstar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.example.sunstar.cartpyepage.AssortPinyinList;
import com.example.sunstar.cartpyepage.LanguageComparator_EN;

import java.util.List;

/**
 * The brand list grouped by the upper-case first letter of each brand's pinyin, groups in letter
 * order and brands in the order given. A group row shows its letter and a child row its brand.
 */
public class PinyinAdapter extends BaseExpandableListAdapter {
	private Context context;
	private AssortPinyinList assort = new AssortPinyinList();

	/**
	 * Each add files the name under its letter key. Sorting the keys afterwards fixes the group
	 * positions that getGroup and getChild index into.
	 */
	public PinyinAdapter(Context context, List<String> names) {
		this.context = context;
		for (String name : names) {
			assort.getHashList().add(name);
		}
		assort.getHashList().sortKeys(new LanguageComparator_EN());
	}

	public AssortPinyinList getAssort() {
		return assort;
	}

	@Override
	public int getGroupCount() {
		return assort.getHashList().size();
	}

	@Override
	public int getChildrenCount(int group) {
		return assort.getHashList().getValueListIndex(group).size();
	}

	@Override
	public Object getGroup(int group) {
		return assort.getHashList().getKey(group);
	}

	@Override
	public Object getChild(int group, int child) {
		return assort.getHashList().getValueListIndex(group).get(child);
	}

	@Override
	public long getGroupId(int group) {
		return group;
	}

	/**
	 * Child ids repeat across groups, since each group's first child is 0. This is why
	 * hasStableIds reports false.
	 */
	@Override
	public long getChildId(int group, int child) {
		return child;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
		return row(R.layout.list_group_item, getGroup(group), convertView, parent);
	}

	@Override
	public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
		return row(R.layout.list_item_3, getChild(group, child), convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int group, int child) {
		return true;
	}

	/**
	 * The layout's root must be a TextView, because fresh and recycled rows are both cast to it.
	 * ExpandableListView keeps group rows and child rows apart when recycling, so convertView was
	 * built from the same layout.
	 */
	private View row(int layout, Object text, View convertView, ViewGroup parent) {
		TextView row = (TextView) (convertView != null ? convertView : View.inflate(context, layout, null));
		row.setText(text.toString());
		return row;
	}
}
