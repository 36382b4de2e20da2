/*
 * Stand-in for the ad SDK's request builder: no ad network is reached, so no request is built.
 */
package com.sollalix.SollalixSSP.request;

import android.app.Activity;

public class AdUrlBuilder {

	public static String build(Activity activity, String appId, String posId, String adType, int adWidth, int adHeight) {
		return "";
	}
}
