package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the Umeng social SDK's share service: no sharing platform is reachable here, so
 * postShare() sends nothing; on the main thread it tells the listener onStart() and then
 * onComplete() with a failure code, never 200 (success), and tells the user with a toast.
 */
public class UMSocialService {
	private static final String TAG = "UMSocialService";
	/** Status of a post that did not go out (200 would mean it did). */
	private static final int ST_CODE_FAILED = 503;

	private final SocializeConfig mConfig = new SocializeConfig();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mShareContent;
	private UMImage mShareMedia;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void setShareMedia(UMImage media) {
		mShareMedia = media;
	}

	public void postShare(final Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		Log.d(TAG, "postShare " + platform + " (" + mShareContent + ", image "
				+ (mShareMedia != null) + "): no sharing service, not posted");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(platform, ST_CODE_FAILED, new SocializeEntity());
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
