package com.weibo.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Sina Weibo SDK's Weibo entry point: there is no Weibo service here, so
 * authorize() never gives a token; it answers onWeiboException on the main thread.
 */
public class Weibo {
	private static final String TAG = "Weibo";
	private static final String UNAVAILABLE = "Sina Weibo sign-in is not available";

	private static Weibo sInstance;

	private Weibo() {
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		return sInstance;
	}

	public void authorize(Context context, final WeiboAuthListener listener) {
		Log.d(TAG, "authorize: " + UNAVAILABLE);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException(UNAVAILABLE));
			}
		});
	}
}
