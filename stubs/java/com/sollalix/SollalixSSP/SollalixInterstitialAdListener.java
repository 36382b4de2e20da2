/*
 * Stand-in for the ad SDK's interstitial listener.
 */
package com.sollalix.SollalixSSP;

public interface SollalixInterstitialAdListener {
	void onInterstitialLoaded(SollalixInterstitial interstitial);

	void onInterstitialFailed(SollalixInterstitial interstitial, SollalixErrorCode code);

	void onInterstitialClicked(SollalixInterstitial interstitial);
}
