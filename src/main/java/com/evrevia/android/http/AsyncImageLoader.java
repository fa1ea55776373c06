/*
 * Loads bitmaps by URL through one cache of soft references shared by every instance, which the
 * garbage collector may clear when memory runs low. A hit returns the bitmap at once. A miss
 * returns null and starts a daemon thread that downloads, caches the bitmap and posts
 * imageBitmapLoaded to the main thread.
 */
package com.evrevia.android.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载网络图片，加载过的图片保存在内存缓存中。
 */
public class AsyncImageLoader {
	private static final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread called
	 * loadBitmap.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable);

		void imageBitmapLoaded(Bitmap bitmap);
	}

	/**
	 * 缓存中有则直接返回；否则返回 null，下载完成后在主线程回调 imageBitmapLoaded
	 */
	public Bitmap loadBitmap(final String imageUrl, final ImageCallback callback) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(imageUrl);
			// A soft reference that has been cleared counts as a miss, so the image is downloaded
			// again.
			Bitmap cached = ref == null ? null : ref.get();
			if (cached != null) {
				return cached;
			}
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(imageUrl);
				// A failed download is neither cached nor reported, so the callback never fires
				// for it.
				if (bitmap == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageBitmapLoaded(bitmap);
					}
				});
			}
		});
		// Daemon, so a pending download does not by itself keep the process running.
		thread.setDaemon(true);
		thread.start();
		return null;
	}

	private static Bitmap loadImageFromUrl(String imageUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
