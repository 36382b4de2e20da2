/*
 * Passes page events from a SollalixInterstitial's web view back to the interstitial and its ad
 * listener. onLoaded marks the ad ready and reports it, onClick and onError are forwarded, and
 * onClose closes the ad. A dialog request marks the ad not ready, starts loading the next ad and
 * closes the current one before it opens the AdDialog.
 */
package com.sollalix.SollalixSSP;

import com.sollalix.SollalixSSP.util.AppLog;
import com.sollalix.SollalixSSP.view.AdDialog;
import com.sollalix.SollalixSSP.view.PageStatusListener;

import java.net.URLDecoder;

class InterstitialStatusListener implements PageStatusListener {
    final SollalixInterstitial interstitial;

    InterstitialStatusListener(SollalixInterstitial interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onError(String message) {
        // Single-argument URLDecoder.decode uses the platform default charset; the failure
        // callback gets null as its second argument.
        AppLog.log(URLDecoder.decode(message));
        if (this.interstitial.adListener != null) {
            this.interstitial.adListener.onInterstitialFailed(this.interstitial, null);
        }
    }

    @Override
    public void onLoaded() {
        this.interstitial.isADReady = true;
        if (this.interstitial.adListener != null) {
            this.interstitial.adListener.onInterstitialLoaded(this.interstitial);
        }
    }

    @Override
    public void onShowDialog(String url) {
        this.interstitial.isADReady = false;
        this.interstitial.load();
        this.interstitial.closeInsertAd();
        new AdDialog(this.interstitial.mActivity, url).show();
    }

    @Override
    public void onClick() {
        if (this.interstitial.adListener != null) {
            this.interstitial.adListener.onInterstitialClicked(this.interstitial);
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Also reached through the back key in SollalixWebView.
     */
    @Override
    public void onClose() {
        this.interstitial.closeInsertAd();
    }
}
