/*
 * Reacts to page events from a SollalixBanner's web view. A refresh reloads the banner. An error
 * is logged and reported to the banner's ad listener. A dialog request first stops the banner
 * timer in the page, then shows an AdDialog. onShown reloads the banner only when it is visible,
 * and the other events do nothing.
 */
package com.sollalix.SollalixSSP;

import com.sollalix.SollalixSSP.util.AppLog;
import com.sollalix.SollalixSSP.view.AdDialog;
import com.sollalix.SollalixSSP.view.PageStatusListener;

import java.net.URLDecoder;

class BannerStatusListener implements PageStatusListener {
    final SollalixBanner banner;

    BannerStatusListener(SollalixBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onLoaded() {
    }

    @Override
    public void onRefresh() {
        this.banner.load();
    }

    @Override
    public void onError(String message) {
        AppLog.log(URLDecoder.decode(message));
        if (this.banner.adListener != null) {
            this.banner.adListener.onBannerFailed(this.banner, null);
        }
    }

    @Override
    public void onShowDialog(String url) {
        this.banner.loadJSMethod("", "yySdkCloseBannerTimer");
        AdDialog dialog = new AdDialog(this.banner.mActivity, url);
        dialog.setOnDismissListener(new BannerDialogDismissListener(this));
        dialog.show();
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onShown() {
        if (this.banner.isShown()) {
            this.banner.load();
        } else {
            // A banner that is hidden when shown is not loaded; its bannerState is set to 2
            // instead.
            this.banner.bannerState = 2;
        }
    }
}
