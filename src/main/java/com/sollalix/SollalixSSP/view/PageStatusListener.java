/*
 * Page event callbacks set on a SollalixWebView through setStatusListener.
 */
package com.sollalix.SollalixSSP.view;

public interface PageStatusListener {
    void onClick();

    void onClose();

    void onError(String message);

    void onLoaded();

    void onRefresh();

    void onShowDialog(String url);

    void onShown();
}
