/*
 * Stand-in for the ad SDK's web view base: a WebView holding the page's status listener.
 */
package com.sollalix.SollalixSSP.view;

import android.content.Context;
import android.webkit.WebView;

public class BaseWebView extends WebView {

	protected PageStatusListener statusListener;

	public BaseWebView(Context context) {
		super(context);
	}
}
