package com.weibo.sdk.android.keep;

import android.content.Context;

/**
 * Stand-in for the Sina Weibo SDK's token keeper: the sign-in stand-ins never hand out a token,
 * so there is nothing kept and clear() has nothing to forget.
 */
public class AccessTokenKeeper {

	public static void clear(Context context) {
	}
}
