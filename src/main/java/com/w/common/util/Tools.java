/*
 * hasSdcard returns true only when external storage is in the MEDIA_MOUNTED state.
 */
package com.w.common.util;

import android.os.Environment;

public class Tools {
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
}
