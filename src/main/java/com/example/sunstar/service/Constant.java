/*
 * Static helpers that turn timestamps into elapsed-time texts, pixels into sp, and dialog indexes
 * into refresh or playback values and back. The index pairs read fixed arrays, so an index and its
 * value always match the order of the choices shown.
 */
package com.example.sunstar.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared conversions of the screens: elapsed-time texts, refresh-interval and playback-speed
 * choices, and the expired-device prompt.
 */
@SuppressLint("SimpleDateFormat")
public class Constant {
	/** Auto-refresh choices in seconds: 关闭自动刷新,10秒,30秒,1分钟,3分钟,5分钟,10分钟. */
	private static final int[] UPDATE_TIMES = { 0, 10, 30, 60, 180, 300, 600 };
	/** Playback tick in ms: 很慢,慢,普通,快,很快. */
	private static final int[] CURR_TIMES = { 500, 250, 125, 62, 31 };

	/**
	 * The time since "yyyy-MM-dd HH:mm:ss" until now, e.g. "2小时5分钟"; "" when the text does
	 * not parse.
	 */
	public static String check_time_to_now(String time) {
		try {
			// Parsed in the default time zone; a null time throws NullPointerException, which the
			// catch below also turns into "".
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
			// A time in the future gives a negative count, which secToTime turns into "".
			return secToTime((int) ((System.currentTimeMillis() - date.getTime()) / 1000));
		} catch (ParseException | NullPointerException e) {
			return "";
		}
	}

	/** Seconds as "1天2小时3分钟", "2小时3分钟", "3分钟" or "30秒"; "" when negative. */
	public static String secToTime(int seconds) {
		if (seconds < 0) {
			return "";
		}
		// For example, 93784 s gives day 1, hour 26 % 24 = 2 and min 1563 % 60 = 3, so "1天2小时3分钟".
		int day = seconds / (24 * 60 * 60);// 天
		int hour = seconds / (60 * 60) % 24;// 时
		int min = seconds / 60 % 60;// 分
		if (day > 0) {
			return day + "天" + hour + "小时" + min + "分钟";
		} else if (hour > 0) {
			return hour + "小时" + min + "分钟";
		} else if (min > 0) {
			return min + "分钟";
		}
		// Below one minute the raw seconds show: 45 gives "45秒" and 0 gives "0秒".
		return seconds + "秒";
	}

	/** True when both "yyyy-MM-dd HH:mm:ss" texts fall on the same date; false if either is odd. */
	public static boolean isSameDay(String time1, String time2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The first format parses the full text and the second cuts it to the date, so the times
		// of day do not affect the result.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		try {
			return day.format(sdf.parse(time1)).equals(day.format(sdf.parse(time2)));
		} catch (ParseException | NullPointerException e) {
			return false;
		}
	}

	public static int px2sp(Context context, float px) {
		// Rounds to the nearest sp: 30 px at scaledDensity 2 gives 15 + 0.5, which is cut to 15.
		return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/** The dialog index of an auto-refresh interval in seconds; 0 (off) when it is not a choice. */
	public static int update_time_to_id(int seconds) {
		for (int i = 0; i < UPDATE_TIMES.length; i++) {
			// For example, 60 s is found at index 3, "1分钟"; 45 is no choice and gives 0.
			if (UPDATE_TIMES[i] == seconds) {
				return i;
			}
		}
		return 0;
	}

	public static int id_to_update_time(int id) {
		// An index outside 0 to 6 turns the refresh off rather than throwing.
		return id >= 0 && id < UPDATE_TIMES.length ? UPDATE_TIMES[id] : 0;
	}

	/** The dialog index of a playback tick in ms; 2 (普通) when it is not a choice. */
	public static int currtime_to_id(int ms) {
		for (int i = 0; i < CURR_TIMES.length; i++) {
			// For example, 62 ms is at index 3, "快".
			if (CURR_TIMES[i] == ms) {
				return i;
			}
		}
		return 2;
	}

	public static int id_to_currtime(int id) {
		// An index outside 0 to 4 falls back to 125 ms, the same choice that currtime_to_id gives
		// for an unknown tick.
		return id >= 0 && id < CURR_TIMES.length ? CURR_TIMES[id] : CURR_TIMES[2];
	}

	/** Tells that the device's service has expired (a car-list row with status 过期). */
	public static void showNormalDialog(String imei, Context context) {
		// The positive button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(context).setTitle("设备已过期")
				.setMessage("设备" + imei + "的服务已过期,请续费后使用。")
				.setPositiveButton("确定", null).show();
	}
}
