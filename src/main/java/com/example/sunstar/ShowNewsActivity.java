/*
 * Reads its title and page address from the launching intent once, in onCreate. The only control
 * is the back image, which closes the screen with result 1.
 */
package com.example.sunstar;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows one system message: the "title" extra in the title bar and the page at the "url" extra in
 * the WebView.
 */
public class ShowNewsActivity extends Activity {
	ImageView backImage;
	TextView titleView;
	WebView webView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_show_news_page);
		backImage = (ImageView) findViewById(R.id.backImage);
		backImage.setOnClickListener(new ButtomOnClickListener());
		titleView = (TextView) findViewById(R.id.titleView);
		webView1 = (WebView) findViewById(R.id.webView1);

		// Both extras are read without checks, so the starting intent must carry a bundle.
		Bundle bundle = getIntent().getExtras();
		titleView.setText(bundle.getString("title"));
		webView1.loadUrl(bundle.getString("url"));
	}

	public class ButtomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:" + String.valueOf(v.getId()));
			switch (v.getId()) {
			case R.id.backImage:
				// The caller receives result code 1 with no data intent.
				setResult(1);
				finish();
				break;
			}
		}
	}
}
