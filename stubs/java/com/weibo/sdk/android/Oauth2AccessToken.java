package com.weibo.sdk.android;

import android.text.TextUtils;

/**
 * Stand-in for the Sina Weibo SDK's Oauth2AccessToken: holds a token and its lifetime in
 * seconds; it is valid while the token is not empty and the lifetime has not run out. A
 * missing or non-numeric lifetime makes it invalid.
 */
public class Oauth2AccessToken {
	private final String mToken;
	private final long mExpiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		mToken = token;
		long seconds = 0;
		try {
			seconds = Long.parseLong(expiresIn);
		} catch (NumberFormatException e) {
		}
		mExpiresTime = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : 0;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
	}
}
