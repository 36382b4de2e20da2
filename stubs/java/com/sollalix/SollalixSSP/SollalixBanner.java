/*
 * Stand-in for the ad SDK's banner: it shows a plain placeholder box and fetches nothing.
 */
package com.sollalix.SollalixSSP;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.sollalix.SollalixSSP.view.SollalixAdView;

public class SollalixBanner extends SollalixAdView {

	static final String PLACEHOLDER = "<html><body style=\"margin:0\"><div style=\"background:#d0d0d0;color:#333;"
			+ "height:52px;line-height:52px;text-align:center\">广告位</div></body></html>";

	SollalixBannerAdListener adListener;
	Activity mActivity;
	int bannerState;

	public SollalixBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTesting(boolean testing) {
	}

	public void isExpand(boolean expand) {
	}

	public void setBannerAdListener(SollalixBannerAdListener listener) {
		this.adListener = listener;
	}

	public void init(Activity activity, String appId) {
		this.mActivity = activity;
		setPageStatusListener(new BannerStatusListener(this));
		load();
	}

	void load() {
		loadJS(PLACEHOLDER);
		bannerState = 1;
		if (adListener != null) {
			adListener.onBannerLoaded(this);
		}
	}
}
