package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory: the handle it makes talks to no WeChat app, so
 * registerApp() only logs and answers false (not registered).
 */
public class WXAPIFactory {
	private static final String TAG = "WXAPIFactory";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.d(TAG, "registerApp " + id + ": no WeChat here, not registered");
				return false;
			}
		};
	}
}
