/*
 * Drives the floating icon window. The constructor inflates the layout, records the root child's
 * size in the static fields and sets both images from the current Wi-Fi info. updateSignal and
 * updateStatus can be called again later to refresh them. onTouchEvent moves the window with the
 * finger through the WindowManager, using the params given by setParams. A tap replaces the icon
 * window with the panel window.
 */
package com.w.wshare.widget;

import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.w.common.WFManager;
import com.w.wshare.AppContext;
import com.w.wshare.AppWindowManager;
import com.w.wshare.ui.R;

/**
 * The floating icon on the home screen: the Wi-Fi signal and whether a network is joined. It can
 * be dragged; a tap opens the floating panel in its place.
 */
public class AlertWindowIconView extends LinearLayout {

	/**
	 * Static, so they hold the size of the last icon built and are readable without an instance.
	 */
	public static int viewWidth;
	public static int viewHeight;

	private final AppContext appContext;
	private final WFManager mWFManager;
	private final ImageView icon;
	private final ImageView level;
	/**
	 * Stays null until setParams is called. Until then, drags do not move the window.
	 */
	private WindowManager.LayoutParams params;
	/**
	 * Raw screen coordinates of the finger at ACTION_DOWN.
	 */
	private float downX, downY;
	/**
	 * Window position at ACTION_DOWN. Moves add the finger's total offset to it rather than
	 * summing small steps.
	 */
	private int startX, startY;

	public AlertWindowIconView(AppContext context) {
		super(context);
		appContext = context;
		mWFManager = new WFManager(context);
		LayoutInflater.from(context).inflate(R.layout.alert_window_icon, this);
		icon = (ImageView) findViewById(R.id.AlertIcon);
		level = (ImageView) findViewById(R.id.AlertIconLevel);
		View box = getChildAt(0);
		viewWidth = box.getLayoutParams().width;
		viewHeight = box.getLayoutParams().height;
		updateSignal();
		updateStatus();
	}

	public void setParams(WindowManager.LayoutParams params) {
		this.params = params;
	}

	public void updateSignal() {
		WifiInfo info = mWFManager.getCurrWifiInfo();
		// The RSSI is mapped onto 4 levels, 0 to 3, which select the drawable level of the signal
		// image.
		level.setImageLevel(WifiManager.calculateSignalLevel(info.getRssi(), 4));
	}

	public void updateStatus() {
		WifiInfo info = mWFManager.getCurrWifiInfo();
		// Level 1 only when the supplicant has finished joining. Any other state shows level 0.
		icon.setImageLevel(info.getSupplicantState() == SupplicantState.COMPLETED ? 1 : 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw coordinates are used because the window itself moves under the finger, which
			// would throw view-relative ones off.
			downX = event.getRawX();
			downY = event.getRawY();
			startX = params == null ? 0 : params.x;
			startY = params == null ? 0 : params.y;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (params != null) {
				// For example, a window at x 100 pressed at raw x 300 and moved to raw x 340 is
				// placed at x 140.
				params.x = startX + (int) (event.getRawX() - downX);
				params.y = startY + (int) (event.getRawY() - downY);
				AppWindowManager.getWindowManager(appContext).updateViewLayout(this, params);
			}
			return true;
		case MotionEvent.ACTION_UP:
			// Less than 10 pixels of travel on both axes counts as a tap, not a drag. The icon
			// window is removed before the panel window is created.
			if (Math.abs(event.getRawX() - downX) < 10 && Math.abs(event.getRawY() - downY) < 10) {
				AppWindowManager.removeAlertIconWindow(appContext);
				AppWindowManager.createAlertDialogWindow(appContext);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
