/*
 * Stand-in for the ad SDK's dialog listener: the banner comes back once the ad dialog closes.
 */
package com.sollalix.SollalixSSP;

import android.content.DialogInterface;

class BannerDialogDismissListener implements DialogInterface.OnDismissListener {

	private final BannerStatusListener listener;

	BannerDialogDismissListener(BannerStatusListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		listener.banner.load();
	}
}
