/*
 * Reacts to connectivity broadcasts: whenever the Wi-Fi network reports connected, it refreshes
 * the profile held in the shared AppContext from a background thread.
 */
package com.w.wshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppNetBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetInfo.isConnected()) {
			final AppContext appContext = (AppContext) context.getApplicationContext();
			// getProfile(true) runs off the thread that delivers onReceive; a thrown AppException
			// is only printed, and the assignment is skipped, so the previous profile stays.
			new Thread() {
				public void run() {
					try {
						appContext.profile = appContext.getProfile(true);
					} catch (AppException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}
}
