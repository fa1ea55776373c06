package com.tencent.mm.sdk.platformtools;

/**
 * Stand-in for the WeChat SDK's Log helper: hands the message to android.util.Log.
 */
public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
