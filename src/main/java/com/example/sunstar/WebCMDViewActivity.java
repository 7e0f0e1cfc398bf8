package com.example.sunstar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the device screen that the "settype" extra names, with the extras this screen was given
 * (imei, password, devicetype): 1 online commands, 4 LX settings.
 */
public class WebCMDViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		switch (getIntent().getExtras().getInt("settype")) {
		case 1://在线指令
			open(PageOnlineCmdSettingActivity.class);
			break;
		case 4://LX设置
			open(PageX9ASettingActivity.class);
			break;
		}
	}

	/** Starts the screen with this screen's extras in its place. */
	private void open(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		intent.putExtras(getIntent());
		startActivity(intent);
		finish();
	}
}
