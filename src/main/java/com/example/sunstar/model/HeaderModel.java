/*
 * Summary of a group of trips: total duration in seconds, mileage, fuel, a date string and the
 * CellModel entries under it. The title and duration methods follow the same rules as CellModel's
 * getCarDetailTitle and getDescirbeBytimeUsed. The fuel and mileage methods here always return
 * text, so a zero value gives "0升" or "0公里" instead of an empty string.
 */
package com.example.sunstar.model;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HeaderModel {
	public int duration;
	public float mileage;
	public float oil;
	public String thedate;
	private ArrayList<CellModel> cellData;

	public ArrayList<CellModel> getList() {
		return cellData;
	}

	public void setList(ArrayList<CellModel> cellData) {
		this.cellData = cellData;
	}
	
// "今天" for today, "昨天" for yesterday, else the date; empty for other years
public String getTitle() {	
	String strTitle = "";
	if(thedate == null){
		strTitle = "";
	}else{
		try {
			// thedate must include the time part, because a date-only string fails to parse and
			// gives an empty title.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar pre = Calendar.getInstance();
			Date predate = new Date(System.currentTimeMillis());
			pre.setTime(predate);
			Calendar cal = Calendar.getInstance();
			Date date = sdf.parse(thedate);
			cal.setTime(date);
			if(cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR)))
			{
				int diffDay = (cal.get(Calendar.DAY_OF_YEAR) -
						pre.get(Calendar.DAY_OF_YEAR));
				 
				if(diffDay==0)
				{
					strTitle = "今天";
				}
				else if(diffDay==(-1))
				{
					strTitle = "昨天";
				}
				else
				{
					SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd");
					strTitle = sdfs.format(date);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	return strTitle;
}

	// Formats duration (seconds) as days, hours and minutes
	public String getDescirbeBytimeUsed() {	
		// Same breakdown as CellModel. For example, 3700 s gives h=1 and min=1, which shows as
		// "1小时1分钟"; under 60 s gives empty.
		long nowtime=duration;
		long day = nowtime / (24 * 60 * 60);
		long h = nowtime / (60 * 60) - day * 24;
		long min = (nowtime / 60) - day
				* 24 * 60 - h * 60;

		String ftime = "";
		if(nowtime < 0)
		{
			ftime = "";
		}
		else if (day > 0) 
		{
			if(day > 60)
			{
				ftime = "超过60天";
			}
			else
			{
				ftime = day + "天" + h+ "小时" + min + "分钟";
			}
		}
		else if (h > 0) 
		{
			ftime = String.valueOf(h) + "小时";
			if (min >= 1) {
			ftime += String.valueOf(min) + "分钟";
			}
		}
		else if (min > 0) 
		{
			ftime = String.valueOf(min) + "分钟";

		}
		return ftime;	
	}
	
	public String getDescirbeByoilWear()
	{
		// Up to two fraction digits, so 7.5 gives "7.5升".
		NumberFormat nf = new DecimalFormat( "#.##" );
		return nf.format(oil) + "升";
	}

	public String getDescirbeBymileage()
	{
		// Mileage keeps up to three fraction digits here, against two in CellModel.
		NumberFormat nf = new DecimalFormat( "#.###" );
		return nf.format(mileage) + "公里";
	}
}
