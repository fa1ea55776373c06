package com.weibo.sdk.android.sso;

import android.app.Activity;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

/**
 * Stand-in for the Sina Weibo SDK's SsoHandler (sign-in through the Weibo app): there is no
 * Weibo app here, so authorize() falls back to Weibo.authorize(), which fails.
 */
public class SsoHandler {
	private final Activity mActivity;
	private final Weibo mWeibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		mActivity = activity;
		mWeibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		mWeibo.authorize(mActivity, listener);
	}
}
