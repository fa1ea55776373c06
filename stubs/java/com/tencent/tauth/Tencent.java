package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.open.NetworkUnavailableException;

/**
 * Stand-in for the QQ sign-in SDK's Tencent: there is no QQ service here, so there is never a
 * session (isSessionValid() false, no open id), login() answers onError and requestAsync()
 * answers onNetworkUnavailableException, both on the main thread. It never gives out a token.
 */
public class Tencent {
	private static final String TAG = "Tencent";
	private static final String UNAVAILABLE = "QQ sign-in is not available";

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return false;
	}

	public String getOpenId() {
		return null;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		Log.d(TAG, "login: " + UNAVAILABLE);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(-1, UNAVAILABLE, "no QQ service here"));
			}
		});
	}

	public void logout(Context context) {
		Log.d(TAG, "logout");
	}

	public void requestAsync(String graphPath, Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		Log.d(TAG, "requestAsync " + graphPath + ": " + UNAVAILABLE);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onNetworkUnavailableException(new NetworkUnavailableException(UNAVAILABLE), state);
			}
		});
	}

	/** No QQ screen is ever started, so no result is ever one of this SDK's. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
