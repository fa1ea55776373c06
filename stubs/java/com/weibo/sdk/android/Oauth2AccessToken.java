package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo SDK's access token: no Weibo session can be had here, so no token
 * is ever a valid session.
 */
public class Oauth2AccessToken {

	public Oauth2AccessToken(String token, String expiresIn) {
	}

	public boolean isSessionValid() {
		return false;
	}
}
