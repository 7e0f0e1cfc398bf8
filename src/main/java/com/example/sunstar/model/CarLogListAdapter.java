/*
 * Expandable list adapter over CarlogfatherModel groups, each holding CarlogCellModel children.
 * Group rows are recycled through a tag holder and show the group title. Child rows are inflated
 * fresh on every call, and the group index picks the layout. Group 0 shows or hides an icon by
 * child index, and group 1 picks one of six drawables by child index. The group list is kept by
 * reference, and flashData swaps in a new one and notifies observers.
 */
package com.example.sunstar.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sunstar.R;

import java.util.ArrayList;

public class CarLogListAdapter extends BaseExpandableListAdapter{
	/**
	 * Holds the caller's list itself, not a copy, in both the constructor and flashData.
	 */
	private ArrayList<CarlogfatherModel> data_list = new ArrayList<CarlogfatherModel>();
	private LayoutInflater mInflater;
	private Context context;
	public CarLogListAdapter(Context context,ArrayList<CarlogfatherModel> datas) {

		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);		
		data_list = datas;
	}

	public void flashData(ArrayList<CarlogfatherModel> datas) {
		data_list = datas;
		notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The group's cell list must have been set through setList, since getList returns the
		// stored field as it is.
		return data_list.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is never reused here, so each child row costs a new inflation.
		View v = null;		
		// The group position selects the child layout
		int view_type = groupPosition;
		Handler mHandler=null;
		Type2_Handler type2_handler=null;
		
		// Only group indexes 0 and 1 create a holder. The binding switch below relies on the same
		// index to pick which holder to use.
		switch(view_type)
		{
			case 0:
				mHandler = new Handler();
				v = mInflater.inflate(R.layout.activity_carlog_children1, null);
				mHandler.titleView = (TextView) v.findViewById(R.id.children_tv1);
				mHandler.titleView2 = (TextView) v.findViewById(R.id.children_tv2);
				mHandler.imageView1 = (ImageView) v.findViewById(R.id.imageView1);
				break;		
			case 1:
				type2_handler = new Type2_Handler();
				v = mInflater.inflate(R.layout.activity_carlog_children2, null);
				type2_handler.titleView = (TextView) v.findViewById(R.id.textView1);
				type2_handler.titleView2 = (TextView) v.findViewById(R.id.textView2);
				type2_handler.mImageView = (ImageView) v.findViewById(R.id.imageView1);
		}
		
		switch(view_type) {			
		case 0:
			mHandler.titleView.setText(data_list.get(groupPosition).getList().get(childPosition).title);
			mHandler.titleView2.setText(data_list.get(groupPosition).getList().get(childPosition).content);
			 // Child 0 hides the icon, and children 1 and 2 show it. From index 3 on, the
			 // visibility stays as the layout inflated it.
			 switch (childPosition) {   
		        case 0:   
		        	mHandler.imageView1.setVisibility(View.GONE);
		              break;   
		        case 1:   
		        	mHandler.imageView1.setVisibility(View.VISIBLE);
		              break;  
		        case 2:
		        	mHandler.imageView1.setVisibility(View.VISIBLE);
		        }  
			 break;
		case 1:
			type2_handler.titleView.setText(data_list.get(groupPosition).getList().get(childPosition).title);
			type2_handler.titleView2.setText(data_list.get(groupPosition).getList().get(childPosition).content);
        	// Child indexes 0 to 5 map to carlog0 to carlog5, and higher indexes keep the layout's
        	// default image.
        	switch (childPosition) {   
            case 0:   
            	type2_handler.mImageView.setImageResource(R.drawable.carlog0);
                break;   
            case 1:   
            	type2_handler.mImageView.setImageResource(R.drawable.carlog1);
                break;  
            case 2:
              	type2_handler.mImageView.setImageResource(R.drawable.carlog2);
                break;  
            case 3:
              	type2_handler.mImageView.setImageResource(R.drawable.carlog3);
            	break;
            case 4:
              	type2_handler.mImageView.setImageResource(R.drawable.carlog4);
            	break;
            case 5:
               	type2_handler.mImageView.setImageResource(R.drawable.carlog5);
              	break;
            default:
            } 
			break;
		}
		 return v; 
	}

	@Override
	public int getChildrenCount(int groupPosition) {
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
		HodlerViewFather hodlerViewFather;
        if (convertView == null) {  
            hodlerViewFather = new HodlerViewFather();  
            // Passing parent with false gives the row the parent's layout params without attaching
            // it.
            convertView=mInflater.inflate(R.layout.activity_carlog_father, parent,false);   
            hodlerViewFather.titlev1 = (TextView)convertView.findViewById(R.id.father_tv1);
            convertView.setTag(hodlerViewFather); 
        }else{  
            hodlerViewFather = (HodlerViewFather) convertView.getTag();  
        }  
        hodlerViewFather.titlev1.setText(data_list.get(groupPosition).title);
        return convertView; 
	   }

	@Override
	public boolean hasStableIds() {
		// Ids equal positions, so they hold steady only while the list is unchanged.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Holder for the group 0 child layout. It is never stored in a tag and lives for one
	 * getChildView call only.
	 */
	private class Handler {
		TextView titleView;
		TextView titleView2;
		ImageView imageView1;
	}
	private class HodlerViewFather {
		TextView titlev1;
	}
	/**
	 * Holder for the group 1 child layout, with the same one-call lifetime.
	 */
	private class Type2_Handler {
		TextView titleView;
		TextView titleView2;
		ImageView mImageView;
	}
}
