package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * Stand-in for the Sina Weibo SDK's StatusesAPI: there is no Weibo server here, so upload()
 * posts nothing and answers onIOException on the main thread.
 */
public class StatusesAPI {
	private static final String TAG = "StatusesAPI";

	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	public void upload(String content, String file, String lat, String lon, final RequestListener listener) {
		Log.d(TAG, "upload: Sina Weibo is not reachable, nothing posted");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onIOException(new IOException("Sina Weibo is not reachable"));
			}
		});
	}
}
