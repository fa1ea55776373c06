package com.weibo.sdk.android.keep;

import android.content.Context;

/**
 * Stand-in for the Sina Weibo SDK's AccessTokenKeeper, which keeps the Weibo token in
 * SharedPreferences: clear() empties that store.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void clear(Context context) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
