/*
 * Builds its content from one layout in the constructor and adjusts the inner list from XML
 * attributes read once there. Callers reach the list through getPullToRefreshListView and switch
 * the loading notice with showState. By default the header and dividers are on and the footer and
 * shadows are off.
 */
package com.example.sunstar.bluetooth;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.sunstar.R;

/**
 * The BLE search list's frame (pull_to_refresh_layout): a PullRefreshListView with a loading notice
 * over it until showState(0). XML attributes: has_header (the pull-to-refresh header), has_footer
 * (an "已全部显示" row under the list), has_shadow (top and bottom shadows), has_divider (lines
 * between rows).
 */
public class PullToRefreshFrameLayout extends FrameLayout {
	private PullRefreshListView mListView;

	public PullToRefreshFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing this as root attaches the layout's views as children, so the findViewById calls
		// below search them.
		View.inflate(context, R.layout.pull_to_refresh_layout, this);
		mListView = (PullRefreshListView) findViewById(R.id.timeline_list);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefreshFrameLayout);
		if (!a.getBoolean(R.styleable.PullToRefreshFrameLayout_has_header, true)) {
			// Takes the list's package-level mHeader field directly. Without the header, a pull
			// still runs the touch logic but has no row to show.
			mListView.removeHeaderView(mListView.mHeader);
		}
		if (a.getBoolean(R.styleable.PullToRefreshFrameLayout_has_footer, false)) {
			TextView footer = new TextView(context);
			footer.setText("已全部显示");
			// Added as non-selectable, so tapping the footer does nothing.
			mListView.addFooterView(footer, null, false);
		}
		// One attribute drives both the top and bottom shadows.
		int shadow = a.getBoolean(R.styleable.PullToRefreshFrameLayout_has_shadow, false) ? VISIBLE : GONE;
		findViewById(R.id.list_top_shadow).setVisibility(shadow);
		findViewById(R.id.list_bottom_shadow).setVisibility(shadow);
		if (!a.getBoolean(R.styleable.PullToRefreshFrameLayout_has_divider, true)) {
			mListView.setDivider(null);
		}
		// Recycled only after every attribute is read, as TypedArray requires.
		a.recycle();
	}

	public PullRefreshListView getPullToRefreshListView() {
		return mListView;
	}

	/** 0 shows the list alone; any other state shows the loading notice over it, as at the start. */
	public void showState(int state) {
		findViewById(R.id.loading_layout).setVisibility(state == 0 ? GONE : VISIBLE);
	}
}
