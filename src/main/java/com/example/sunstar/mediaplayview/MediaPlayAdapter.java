/*
 * Holds a private list of media messages and binds each one to a recycled row that shows its
 * length, its send time and an icon. setDataList replaces the whole list, runs the no-op sort and
 * notifies observers. addDevice and clear change the list without notifying observers. The row at
 * selectPosition gets an animated GIF and the other rows get a static drawable. A click on a row's
 * position_tv is passed to the Callback, and that view's tag holds the row index.
 */
package com.example.sunstar.mediaplayview;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.sunstar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MediaPlayAdapter extends BaseAdapter implements View.OnClickListener,Comparator<MediaPlayModel> {
	private Context mContext;
	private List<MediaPlayModel> mDataList;
	/**
	 * -1 matches no row, because positions start at 0, so no row is animated until
	 * setSelectPosition is called.
	 */
	private int selectPosition = -1;
	private Callback mCallback;

	public MediaPlayAdapter(Context context,Callback callback){
		mContext=context;
		// The adapter owns this list: setDataList copies the elements into it rather than keeping
		// the caller's list.
		mDataList=new ArrayList<MediaPlayModel>();
		mCallback = callback;
	}
	public void setDataList(List<MediaPlayModel> datas) {
		mDataList.clear();
		mDataList.addAll(datas);
		Collections.sort(mDataList, this);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mDataList.size();
	}
	@Override
	public MediaPlayModel getItem(int position) {
		return mDataList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when the list is replaced.
		return position;
	}
	// All items compare equal, so sorting keeps the given order
	public int compare(MediaPlayModel lhs, MediaPlayModel rhs) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A view is inflated only when there is none to reuse, and its holder is cached in the tag
		// so recycled rows skip the findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.media_list_item, null, false);
			holder = new ViewHolder();
			holder.soundshowview = (LinearLayout)convertView.findViewById(R.id.soundshowview);
			holder.note_ItemImage = (ImageView)convertView.findViewById(R.id.note_ItemImage);
			holder.timelength_tv = (TextView)convertView.findViewById(R.id.timelength_tv);
			holder.time_tv = (TextView)convertView.findViewById(R.id.time_tv);
			holder.top_lay = (RelativeLayout)convertView.findViewById(R.id.top_lay);
			holder.position_tv = (TextView)convertView.findViewById(R.id.position_tv);
			holder.gif = (GifImageView) convertView.findViewById(R.id.gif);
			convertView.setTag(holder);
		} 
		else {
			holder = (ViewHolder) convertView.getTag();  
		}
		
		// If building the GIF fails, the exception is only printed and a recycled row keeps
		// whatever drawable it showed before.
		if(selectPosition == position)
		{	
			try{
        			GifDrawable gifDrawable = new GifDrawable(mContext.getResources(),R.drawable.media_gif);     
        			holder.gif.setImageDrawable(gifDrawable);	
        	}catch(Exception  e)  {   
        	    e.printStackTrace();   
        	} 
		}else{
	        		holder.gif.setImageDrawable(mContext.getResources().getDrawable(R.drawable.media3 ));	
		}
		MediaPlayModel result = getItem(position);		
		int timelength = result.timeLength;
		// A length of 12 shows as 12''.
		holder.timelength_tv.setText(String.valueOf(timelength) + "\'\'");
		int soundViewWith = 200;
		if((timelength > 0) && (timelength <= 60))
		{
			int length = soundViewWith + timelength;
		}
		else if(timelength > 60)
		{
			int length = soundViewWith + 60;
		}
		holder.time_tv.setText(change_sendTime_to_show(result.sendTime));
		holder.position_tv.setOnClickListener(this);
		// Stores the row index so that the callback can read it back with getTag() as an Integer.
		holder.position_tv.setTag(Integer.valueOf(position));
		return convertView;
	}
	
	/**
	 * Values shorter than 19 characters are returned as they are. Longer ones are parsed as
	 * yyyy-MM-dd HH:mm:ss, so a value ending in 14:05:30 gives "14:05", and a parse failure gives
	 * an empty string. sendtime must not be null.
	 */
	private String change_sendTime_to_show(String sendtime)
	{
		String changeTxt = "";
		Log.e("change_sendTime_to_show", sendtime);
		if(sendtime.length() < 19)
		{
			changeTxt = sendtime;
		}
		else
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date = sdf.parse(sendtime);
				  SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				  changeTxt = format.format(date);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		
		return changeTxt;
	}
	
	public void addDevice(MediaPlayModel device){
		// MediaPlayModel does not override equals, so only the same instance counts as a
		// duplicate.
		if(mDataList.contains(device))
			return;
		mDataList.add(device);
	}
	public void clear() {
		mDataList.clear();
	}
	
	public int getSelectPosition() {
		return selectPosition;
	}
	public void setSelectPosition(int selectPosition) {
		// The change only shows when rows are bound again, for example after notifyDataSetChanged.
		this.selectPosition = selectPosition;
	}
	
	@Override
	public void onClick(View v) {
		mCallback.click(v);
	}
	public interface Callback {
		public void click(View v);
	}
	/**
	 * Caches one row's child views. It is stored in the row's tag.
	 */
	public class ViewHolder {

		public GifImageView gif;
		LinearLayout soundshowview;
		ImageView note_ItemImage;
		TextView timelength_tv;
		TextView time_tv;
		RelativeLayout top_lay;
		TextView position_tv;
	}
}
