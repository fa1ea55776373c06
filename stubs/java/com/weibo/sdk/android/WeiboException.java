package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo SDK's WeiboException: a failed authorisation or API call.
 */
public class WeiboException extends Exception {

	public WeiboException(String msg) {
		super(msg);
	}
}
