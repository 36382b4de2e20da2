package com.sollalix.SollalixSSP.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.sollalix.SollalixSSP.util.AppLog;

public class SollalixWebView extends BaseWebView implements View.OnTouchListener {

    public SollalixWebView(Context context) {
        super(context);
        setOnTouchListener(this);
        setBackgroundColor(Color.TRANSPARENT);
        // Every ad request goes to the network.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    public void setStatusListener(PageStatusListener listener) {
        this.statusListener = listener;
    }

    public void loadHtml(String html) {
        AppLog.debug("SollalixWebView", html);
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            AppLog.error("SollalixWebView", "web view load url is null or ''");
            return;
        }
        AppLog.debug("SollalixWebView", "web view load url is " + url);
        super.loadUrl(url);
    }

    /**
     * Back tells the status listener; one must be set before then, or this call fails.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.statusListener.onClose();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returning true only for ACTION_MOVE consumes drags, so the page cannot scroll. Taps
     * still pass through.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }
}
