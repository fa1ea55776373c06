package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateAgent: there is no update server, so update()
 * finds nothing and shows nothing; the settings are only logged.
 */
public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		Log.d(TAG, "setUpdateOnlyWifi " + onlyWifi);
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		Log.d(TAG, "setUpdateAutoPopup " + autoPopup);
	}

	public static void update(Context context) {
		Log.d(TAG, "update: no update service, nothing to do");
	}
}
