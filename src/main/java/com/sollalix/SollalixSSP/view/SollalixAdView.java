/*
 * Base frame layout for ads that holds one SollalixWebView filling it and drives it with URLs and
 * javascript: calls. Subclasses request an ad with loadAD, call page functions with loadJSMethod,
 * and attach a PageStatusListener that the web view reports page events to.
 */
package com.sollalix.SollalixSSP.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sollalix.SollalixSSP.request.AdUrlBuilder;
import com.sollalix.SollalixSSP.util.DisplayUtil;

public abstract class SollalixAdView extends FrameLayout {
    private SollalixWebView sollalixWebView;

    protected SollalixAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected SollalixAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Both constructors call this. The null check and removeAllViews keep exactly one web view as
     * the only child, filling the view.
     */
    private void init() {
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setBackgroundColor(Color.TRANSPARENT);
        if (this.sollalixWebView == null) {
            this.sollalixWebView = new SollalixWebView(getContext());
            removeAllViews();
            addView(this.sollalixWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    protected boolean loadAD(Activity activity, String appId, String posId, String adType, int adWidth, int adHeight, String scriptMethod) {
        if (this.sollalixWebView == null) {
            return false;
        }
        
        // Returns false without loading when the built URL is empty. Otherwise the URL text goes
        // verbatim between the parentheses of scriptMethod, so method f and URL u load
        // javascript:f(u).
        String url = AdUrlBuilder.build(activity, appId, posId, adType, adWidth, adHeight);
        if(TextUtils.isEmpty(url)){
        	return false;
        }else{
        	this.sollalixWebView.loadUrl("javascript:" + scriptMethod + "(" + url + ")");
        	return true;
        }
    }

    public void loadJS(String js) {
        if (!TextUtils.isEmpty(js)) {
            this.sollalixWebView.loadHtml(js);
        }
    }

    public boolean loadJSMethod(String args, String scriptMethod) {
        if (this.sollalixWebView == null) {
            return false;
        }
        // Empty args call the method with no arguments; otherwise args is wrapped in single
        // quotes, so args x and method f give javascript:f('x').
        if (TextUtils.isEmpty(args)) {
            this.sollalixWebView.loadUrl("javascript:" + scriptMethod + "()");
        } else {
            this.sollalixWebView.loadUrl("javascript:" + scriptMethod + "('" + args + "')");
        }
        return true;
    }

    protected boolean openNewUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        this.sollalixWebView.loadUrl(url);
        return true;
    }

    protected void setADViewSize(int type) {
    	// The type argument is ignored and the height is always 52 dp converted to pixels; the
    	// view must already have layout params.
    	ViewGroup.LayoutParams params = getLayoutParams();
        params.height = DisplayUtil.dipToPx(getContext(), 52.0f);
        setLayoutParams(params);
    }

    protected void setPageStatusListener(PageStatusListener pageStatusListener) {
        // Needs the web view created in init; the listener is stored on the web view, not in this
        // view.
        this.sollalixWebView.setStatusListener(pageStatusListener);
    }

}
