/*
 * Tracks one pull at a time through onTouchEvent. ACTION_DOWN records a start only when the list
 * is at its top, moves slide the header by changing its top padding, and the release decides
 * between refreshing and hiding. While mRefreshing is set, touches only scroll the list, until
 * onRefreshComplete clears it.
 */
package com.example.sunstar.bluetooth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sunstar.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with a header row (view_layout_list_head) hidden above the top. Pulled down from the
 * top past the header's height and released, it calls OnRefreshListener.onRefresh() and shows
 * "正在刷新..." until onRefreshComplete.
 */
public class PullRefreshListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mOnRefreshListener;
	View mHeader;
	private TextView mTipsText;
	private TextView mTimeText;
	private int mHeaderHeight;
	// Where a pull began; -1 when the touch did not start at the top of the list.
	private float mStartY = -1;
	private boolean mRefreshing;

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = View.inflate(context, R.layout.view_layout_list_head, null);
		mTipsText = (TextView) mHeader.findViewById(R.id.tv_pull_to_refresh_text);
		mTimeText = (TextView) mHeader.findViewById(R.id.tv_pull_to_refresh_time);
		// measure(0, 0) uses UNSPECIFIED specs, which gives the header its natural height before
		// any layout.
		mHeader.measure(0, 0);
		mHeaderHeight = mHeader.getMeasuredHeight();
		setHeaderTop(-mHeaderHeight);
		// Added as a non-selectable header, so the header itself is position 0, which the top
		// check in ACTION_DOWN tests.
		addHeaderView(mHeader, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mRefreshing) {
			// Half the finger's travel moves the header.
			int pull = (int) (ev.getY() - mStartY) / 2;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mStartY >= 0 && pull > 0) {
					// Clamped to twice the header height, so the top padding runs from minus the
					// height to plus the height. Pull 75 with height 60 gives padding 15 and the
					// text "松开刷新".
					setHeaderTop(Math.min(pull, 2 * mHeaderHeight) - mHeaderHeight);
					mTipsText.setText(pull > mHeaderHeight ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
				// A refresh needs a pull past the header height at release, e.g. 75 > 60. A pull
				// of 50 just hides the header again.
				if (mStartY >= 0 && pull > mHeaderHeight && mOnRefreshListener != null) {
					mRefreshing = true;
					setHeaderTop(0);
					mTipsText.setText("正在刷新...");
					mOnRefreshListener.onRefresh();
				} else {
					setHeaderTop(-mHeaderHeight);
				}
				// Reset so that a later MOVE without a new DOWN at the top does nothing.
				mStartY = -1;
				break;
			}
		}
		// The event always reaches ListView as well, so the list scrolls during and after a pull.
		return super.onTouchEvent(ev);
	}

	/** Hides the header again; a successful refresh shows its time there. */
	public void onRefreshComplete(boolean success) {
		mRefreshing = false;
		setHeaderTop(-mHeaderHeight);
		mTipsText.setText("下拉刷新");
		if (success) {
			mTimeText.setText("更新于: " + new SimpleDateFormat("HH:mm").format(new Date()));
		}
	}

	private void setHeaderTop(int top) {
		mHeader.setPadding(0, top, 0, 0);
	}
}
