/*
 * Stand-in for the ad SDK's log: Android's log, tag SollalixSSP.
 */
package com.sollalix.SollalixSSP.util;

import android.util.Log;

public class AppLog {

	public static void log(String msg) {
		Log.i("SollalixSSP", msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
