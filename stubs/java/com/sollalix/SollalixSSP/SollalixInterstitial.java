/*
 * Stand-in for the ad SDK's interstitial ad. The app never shows one, and no ad is fetched.
 */
package com.sollalix.SollalixSSP;

import android.app.Activity;

public class SollalixInterstitial {

	SollalixInterstitialAdListener adListener;
	boolean isADReady;
	Activity mActivity;

	void load() {
	}

	void closeInsertAd() {
	}
}
