/*
 * Serializable record of one trip: times as "yyyy-MM-dd HH:mm:ss" strings, event counts, distances
 * in kilometres, fuel in litres and duration in seconds. Besides getters and setters, each
 * describe or title method builds its own formatter per call and turns one or two fields into
 * display text. When a field is null, zero, negative or cannot be parsed, the method returns an
 * empty string instead of throwing. Parse errors are only printed.
 */
package com.example.sunstar.model;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CellModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private int tripId;
	private String imei;
	private String startTime;
	private String endTime;
	private int timeUsed;
	private int suddenSpeedup;
	private int suddenTurn;
	private int suddenBrake;
	private int overspeed;
	private float mileage;
	private float mileageAll;
	private float oilWear;

	/**
	 * Both times are shown as HH:mm followed by the locale's am/pm marker and joined with "-",
	 * such as 08:15AM-09:40AM in an English locale. A null or unparsable time gives an empty
	 * title.
	 */
	public String getTitle() {	
		String strTitle = "";
		if((startTime != null) && (endTime != null)){
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat changesdf = new SimpleDateFormat("HH:mmaaa");
				Date date1 = sdf.parse(startTime);
				Date date2 = sdf.parse(endTime);
				strTitle = changesdf.format(date1) + "-" + changesdf.format(date2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return strTitle;
	}
	
	// "今天" for today, "昨天" for yesterday, else the date; empty for other years
	public String getCarDetailTitle() {	
		String strTitle = "";
		if(startTime == null){
			strTitle = "";
		}else{
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Calendar pre = Calendar.getInstance();
				Date predate = new Date(System.currentTimeMillis());
				pre.setTime(predate);
				Calendar cal = Calendar.getInstance();
				Date date = sdf.parse(startTime);
				cal.setTime(date);
				// Day-of-year is compared only within the same year. If today is day 100, a trip
				// on day 99 gives diffDay -1, and a later date in the same year falls through to
				// the full date.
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
	
	public String getDescribeByendTime() {	
		String strDescribe = "";
		if(endTime == null){
			return "";
		}

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The am/pm marker sits between the date and the 24-hour time, with no space before
			// the hour.
			SimpleDateFormat changesdf = new SimpleDateFormat("yyyy-MM-dd aaaHH:mm");
			Date date2 = sdf.parse(endTime);
			strDescribe = changesdf.format(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strDescribe;
	}
	
	public String getDescribeBystartTime() {	
		String strDescribe = "";
		if(startTime == null){
			return "";
		}

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat changesdf = new SimpleDateFormat("yyyy-MM-dd aaaHH:mm");
			Date date2 = sdf.parse(startTime);
			strDescribe = changesdf.format(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strDescribe;
	}
	
	// Total fuel plus average fuel per kilometre
	public String getDescirbeByoilWear() {	
		String strDescirbe = "";
        // Returning early on zero mileage also avoids dividing by zero. For example, oilWear 6.5
        // over mileage 50 gives "6.5升(0.13升/公里)".
        if ((oilWear == 0) || (mileage ==0))
        {
        	return "";
        }
		// The two formats allow up to two and six fraction digits, and trailing zeros are dropped.
		NumberFormat nf = new DecimalFormat( "#.##" );
		NumberFormat nf2 = new DecimalFormat( "#.######" );
		float pinjunnolid = oilWear/mileage;
		strDescirbe = nf.format(oilWear) + "升(" +  nf2.format(pinjunnolid) + "升/公里)";
		return strDescirbe;
	}
	
	public String getDescirbeBymileageAll() {	
		String strDescirbe = "";
		// Only positive totals produce text, so 12.5 gives "12.5公里" while zero, -1 or any other
		// negative value gives an empty string.
		if(mileageAll > 0)
		{
			NumberFormat nf = new DecimalFormat( "#.##" );
			strDescirbe = nf.format(mileageAll) + "公里";
		}
		else if(mileageAll == (-1))
		{
			strDescirbe = "";
		}
		else
		{
			strDescirbe = "";
		}
		return strDescirbe;
	}
	
	public String getDescirbeBymileage() {	
		String strDescirbe = "";
		// Same rule as mileageAll: only a positive value gives text.
		if(mileage > 0)
		{
			NumberFormat nf = new DecimalFormat( "#.##" );
			strDescirbe = nf.format(mileage) + "公里";
		}
		else if(mileage == (-1))
		{
			strDescirbe = "";
		}
		else
		{
			strDescirbe = "";
		}
		return strDescirbe;
	}
	
	// Formats timeUsed (seconds) as days, hours and minutes
	public String getDescirbeBytimeUsed() {	
		// min holds minutes. For example, 90061 s gives day=1, h=1, min=1, which shows as
		// "1天1小时1分钟".
		long nowtime=timeUsed;
		long day = nowtime / (24 * 60 * 60);
		long h = nowtime / (60 * 60) - day * 24;
		long min = (nowtime / 60) - day
				* 24 * 60 - h * 60;

		String ftime = "";
		// Any value under 60 seconds matches no branch and stays empty. 3600 gives "1小时", with the
		// minutes left out when they are zero. Above 60 whole days a fixed text is used. The day
		// branch always prints hours and minutes, even when they are zero.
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

	public int getTripId() {
		return tripId;
	}
	public void setTripId(int tripId) {
		this.tripId = tripId;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public int getTimeUsed() {
		return timeUsed;
	}
	public void setTimeUsed(int timeUsed) {
		this.timeUsed = timeUsed;
	}
	public int getSuddenSpeedup() {
		return suddenSpeedup;
	}
	public void setSuddenSpeedup(int suddenSpeedup) {
		this.suddenSpeedup = suddenSpeedup;
	}
	public int getSuddenTurn() {
		return suddenTurn;
	}
	public void setSuddenTurn(int suddenTurn) {
		this.suddenTurn = suddenTurn;
	}
	public int getSuddenBrake() {
		return suddenBrake;
	}
	public void setSuddenBrake(int suddenBrake) {
		this.suddenBrake = suddenBrake;
	}
	public int getOverspeed() {
		return overspeed;
	}
	public void setOverspeed(int overspeed) {
		this.overspeed = overspeed;
	}
	public float getmileage() {
		return mileage;
	}
	public void setmileage(float mileage) {
		this.mileage = mileage;
	}
	public float getmileageAll() {
		return mileageAll;
	}
	public void setmileageAll(float mileageAll) {
		this.mileageAll = mileageAll;
	}
	public float getoilWear() {
		return oilWear;
	}
	public void setoilWear(float oilWear) {
		this.oilWear = oilWear;
	}
}
