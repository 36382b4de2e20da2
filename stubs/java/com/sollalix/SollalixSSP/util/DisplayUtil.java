/*
 * Stand-in for the ad SDK's display helper.
 */
package com.sollalix.SollalixSSP.util;

import android.content.Context;

public class DisplayUtil {

	public static int dipToPx(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
