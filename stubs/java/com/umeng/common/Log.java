package com.umeng.common;

/**
 * Stand-in for the Umeng SDK's Log helper: hands the message to android.util.Log.
 */
public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
