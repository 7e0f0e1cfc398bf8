/*
 * Routes each pushed custom message by its content type. Voice data is rebroadcast untouched,
 * while alarms and plain messages start an activity from the receiver's context. An alarm needs
 * all nine of its keys; if one is missing, the message is dropped and nothing is shown.
 */
package com.example.sunstar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the pushed custom messages. An alarm (content type "alarm", its data in the extra JSON)
 * opens the alarm map; a voice message (content type "voice", the extra JSON shaped as the voice
 * list reply) goes on as broadcast "mGetMediaReceiver" to the recordings screen; any other message
 * shows its text in ShowDailogActivity.
 */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String content_type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.e("PushReceiver", "content_type:" + content_type + " extras:" + extras);
		// Voice messages return here, so they never reach the activity intent below.
		if ("voice".equals(content_type)) {
			Intent media = new Intent("mGetMediaReceiver");
			media.putExtra("extras", extras);
			context.sendBroadcast(media);
			return;
		}
		Intent show = new Intent();
		// A receiver's context is not an activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		show.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if ("alarm".equals(content_type)) {
			try {
				JSONObject alarm = new JSONObject(extras);
				for (String key : new String[] { "name", "content", "accsts", "deviceSts", "speed", "overSpeed",
						"time", "la", "lo" }) {
					// getString throws when a key is absent, and the catch returns before
					// startActivity.
					show.putExtra(key, alarm.getString(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			show.setClass(context, PageAlarmMapClickActivity.class);
		} else {
			show.putExtra("msg", bundle.getString(JPushInterface.EXTRA_MESSAGE));
			show.setClass(context, ShowDailogActivity.class);
		}
		context.startActivity(show);
	}
}
