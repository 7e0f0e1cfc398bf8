/*
 * Shows the "msg" extra of its intent in a text view and closes when the background layout is
 * tapped. When the activity is reused, onNewIntent stores the new intent and shows its message
 * instead.
 */
package com.example.sunstar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ShowDailogActivity extends Activity {

	private TextView showview;
	private RelativeLayout backview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_dailog);
		showview = (TextView) findViewById(R.id.showview);
		backview = (RelativeLayout) findViewById(R.id.backview);
		backview.setOnClickListener(new ButtomOnClickListener());
		processExtraData();
				
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("tag", "onNewINtent执行了");
		setIntent(intent);// 1.这里显式调用了新Intent的setIntent方法将新的Intent实例传了进去
		processExtraData();// 2.新Intent的数据可能跟当前Activity原有的Intent的数据有所不同
						// 所以调用方法将新Intent中的数据解析出来相应处理
	}
	
	/**
	 * Reads getIntent(), so it sees the newest intent both at creation and after onNewIntent has
	 * called setIntent.
	 */
	private void processExtraData() {
		Intent intents = this.getIntent();
		Bundle bundle1 = intents.getExtras();
		String msg = bundle1.getString("msg");
		showview.setText(msg);
	}

	public class ButtomOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:" + String.valueOf(v.getId()));
			switch (v.getId()) {
			
				// Only the background layout has this listener.
				case R.id.backview: {
					finish();
				}
				break;
			}
		}
	}
}
