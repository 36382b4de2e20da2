/*
 * Stand-in for the Weibo helper that keeps the access token in the app's preferences.
 */
package com.sina.weibo.ui;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class AccessTokenKeeper {

	private static final String PREFERENCES = "weibo_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString("uid", token.getUid()).putString("access_token", token.getToken()).commit();
	}

	public static void clear(Context context) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
