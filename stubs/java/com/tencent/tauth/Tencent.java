/*
 * Stand-in for QQ sign-in (Tencent). A sign-in service is not rebuilt here: there is never a
 * session, and login answers through onError that QQ sign-in is not available.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return false;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError(-1, "QQ 登录不可用", "QQ 登录在此不可用"));
		return -1;
	}

	public void logout(Context context) {
	}

	/**
	 * Ignored here; Tencent's SDK keeps the token for its session.
	 */
	public void setAccessToken(String token, String expiresIn) {
	}

	public void setOpenId(String openId) {
	}
}
