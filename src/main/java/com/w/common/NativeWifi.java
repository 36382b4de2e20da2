/*
 * Loads the native library observer when the class initializes; setNativeNetwork runs natively.
 */
package com.w.common;

import android.content.Context;

public class NativeWifi {
	private static final String TAG = null;

	public native static String setNativeNetwork(Context context, int netId);

	static {
        System.loadLibrary("observer");
	}
}
