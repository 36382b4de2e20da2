/*
 * Holds the floating icon and dialog overlays in static fields and adds or removes them through
 * one cached WindowManager. AppService's UiTask calls create and remove as the home screen comes
 * and goes, and its handler calls updateSignalLevel and updateNetwork on Wi-Fi events, which reach
 * only the windows currently present. Calls come through AppService's handler, on the main thread.
 */
package com.w.wshare;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.w.wshare.widget.AlertWindowDialogView;
import com.w.wshare.widget.AlertWindowIconView;

public class AppWindowManager {
	/**
	 * At most one icon and one dialog view exist at a time; a null field means that window is not
	 * on screen, which isWindowShowing relies on.
	 */
	private static AlertWindowIconView alertIconWindow;
	private static AlertWindowDialogView alertDialogWindow;
	private static WindowManager mWindowManager;
	private static ActivityManager mActivityManager;
	private static WindowManager.LayoutParams alertIconWindowParams;
	private static WindowManager.LayoutParams alertDialogWindowParams;

	public static void createAlertIconWindow(AppContext appContext) {
		WindowManager windowManager = getWindowManager(appContext);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		if (alertIconWindow == null) {
			alertIconWindow = new AlertWindowIconView(appContext);
			// Params are built once and reused, so the position from the first screen size sticks:
			// a 720 by 1280 screen puts the icon at x 720, y 640.
			if (alertIconWindowParams == null) {
				alertIconWindowParams = new WindowManager.LayoutParams();
				alertIconWindowParams.type = LayoutParams.TYPE_PHONE;
				alertIconWindowParams.format = PixelFormat.RGBA_8888;
				// Not focusable and not touch modal, so key input and touches outside the icon go
				// to the app underneath.
				alertIconWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_NOT_TOUCH_MODAL;
				alertIconWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				alertIconWindowParams.width = AlertWindowIconView.viewWidth;
				alertIconWindowParams.height = AlertWindowIconView.viewHeight;
				alertIconWindowParams.x = screenWidth;
				alertIconWindowParams.y = screenHeight / 2;
			}
			alertIconWindow.setParams(alertIconWindowParams);
			windowManager.addView(alertIconWindow, alertIconWindowParams);
		}
	}

	public static void removeAlertIconWindow(AppContext appContext) {
		// The null check makes repeated removals no-ops; clearing the field lets the next create
		// add a fresh view.
		if (alertIconWindow != null) {
			WindowManager windowManager = getWindowManager(appContext);
			windowManager.removeView(alertIconWindow);
			alertIconWindow = null;
		}
	}

	public static void createAlertDialogWindow(AppContext appContext) {
		WindowManager windowManager = getWindowManager(appContext);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		if (alertDialogWindow == null) {
			alertDialogWindow = new AlertWindowDialogView(appContext);
			if (alertDialogWindowParams == null) {
				alertDialogWindowParams = new LayoutParams();
				// Centres the dialog and lifts it 10 pixels: a 400 by 300 view on a 720 by 1280
				// screen gives x 160 and y 480.
				alertDialogWindowParams.x = screenWidth / 2
						- AlertWindowDialogView.viewWidth / 2;
				alertDialogWindowParams.y = screenHeight / 2
						- AlertWindowDialogView.viewHeight / 2 - 10;
				alertDialogWindowParams.type = LayoutParams.TYPE_PHONE;
				alertDialogWindowParams.format = PixelFormat.RGBA_8888;
				alertDialogWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				// 显示windows需要的长宽
				alertDialogWindowParams.width = AlertWindowDialogView.viewWidth;
				alertDialogWindowParams.height = AlertWindowDialogView.viewHeight;
			}
			windowManager.addView(alertDialogWindow, alertDialogWindowParams);

		}
	}

	public static void removeAlertDialogWindow(AppContext appContext) {
		if (alertDialogWindow != null) {
			WindowManager windowManager = getWindowManager(appContext);
			windowManager.removeView(alertDialogWindow);
			alertDialogWindow = null;
		}
	}

	public static void updateSignalLevel() {
		if (alertIconWindow != null) {
			alertIconWindow.updateSignal();
		}
		if (alertDialogWindow != null) {
			alertDialogWindow.updateSignal();
		}
	}

	public static void updateNetwork() {
		if (alertDialogWindow != null) {
			// Both messages go to the dialog's own handler, 18 before 17; the icon refreshes
			// directly.
			alertDialogWindow.h.sendEmptyMessage(18);
			alertDialogWindow.h.sendEmptyMessage(17);
		}
		if (alertIconWindow != null) {
			alertIconWindow.updateStatus();
		}
	}

	public static boolean isWindowShowing() {
		return alertIconWindow != null || alertDialogWindow != null;
	}

	public static WindowManager getWindowManager(AppContext appContext) {
		// Fetched lazily from the first context passed and kept in the static field for the life
		// of the process.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) appContext
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	private static ActivityManager getActivityManager(AppContext appContext) {
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) appContext
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
		return mActivityManager;
	}
}
