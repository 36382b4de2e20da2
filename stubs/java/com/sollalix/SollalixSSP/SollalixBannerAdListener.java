/*
 * Stand-in for the ad SDK's banner listener.
 */
package com.sollalix.SollalixSSP;

public interface SollalixBannerAdListener {
	void onBannerLoaded(SollalixBanner banner);

	void onBannerFailed(SollalixBanner banner, SollalixErrorCode code);

	void onBannerClicked(SollalixBanner banner);
}
