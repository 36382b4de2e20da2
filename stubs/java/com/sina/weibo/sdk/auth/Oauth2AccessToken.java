/*
 * Stand-in for Weibo's access token, read from a sign-in result bundle.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

	private String uid = "";
	private String token = "";

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		if (values == null) {
			return null;
		}
		Oauth2AccessToken t = new Oauth2AccessToken();
		t.uid = values.getString("uid", "");
		t.token = values.getString("access_token", "");
		return t;
	}

	public boolean isSessionValid() {
		// Expiry is not checked, unlike Weibo's token, which expires too.
		return token.length() > 0;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}
}
