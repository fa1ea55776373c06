package com.umeng.socialize.bean;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng social SDK's SocializeConfig: the WeChat platforms are only logged, as
 * there is no WeChat here to share to.
 */
public class SocializeConfig {
	private static final String TAG = "SocializeConfig";

	public void supportWXPlatform(Context context, String appId, String contentUrl) {
		Log.d(TAG, "supportWXPlatform " + appId + " " + contentUrl);
	}

	public void supportWXCirclePlatform(Context context, String appId, String contentUrl) {
		Log.d(TAG, "supportWXCirclePlatform " + appId + " " + contentUrl);
	}
}
