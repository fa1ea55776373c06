package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo SDK's WeiboDialogError: an error in the authorisation page.
 */
public class WeiboDialogError extends Exception {

	public WeiboDialogError(String msg) {
		super(msg);
	}
}
