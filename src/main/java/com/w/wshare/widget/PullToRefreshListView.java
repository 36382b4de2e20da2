/*
 * Adds pull-to-refresh to a ListView through a header row with a tip text. A touch that starts
 * with the first row visible is tracked. Moving updates the tip, and lifting the finger past
 * PULL_DISTANCE calls refresh, which marks refreshing and calls the listener once. The owner must
 * call onRefreshComplete to reset the flag and the tip, or no later pull will refresh.
 */
package com.w.wshare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.w.wshare.ui.R;

/**
 * A ListView whose first row is a header: pulling the list down past it while at the top asks
 * the listener to refresh, and onRefreshComplete puts the header back.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * In pixels, measured from where the finger went down.
	 */
	private static final int PULL_DISTANCE = 80;

	private OnRefreshListener refreshListener;
	private final TextView tips;
	private boolean refreshing;
	/**
	 * -1 means the current touch did not start at the top of the list and is ignored.
	 */
	private float downY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		tips = (TextView) header.findViewById(R.id.head_tipsTextView);
		// Added as a header that cannot be selected, so row positions given to the adapter's users
		// are shifted by one.
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	private void refresh() {
		// The flag keeps a second pull from calling the listener while a refresh is running.
		if (refreshListener != null && !refreshing) {
			refreshing = true;
			tips.setText(R.string.pull_to_refresh_refreshing_label);
			refreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
		tips.setText(R.string.pull_to_refresh_pull_label);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only when the header row is the first visible row.
			downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing) {
				tips.setText(event.getY() - downY > PULL_DISTANCE ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			}
			break;
		case MotionEvent.ACTION_UP:
			// For example, down at y 100 and up at y 190 is 90 pixels, which is past 80, so
			// refresh is called.
			if (downY >= 0 && event.getY() - downY > PULL_DISTANCE) {
				refresh();
			}
			downY = -1;
			break;
		}
		// The event is always passed on, so the list keeps scrolling normally during a pull.
		return super.onTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
