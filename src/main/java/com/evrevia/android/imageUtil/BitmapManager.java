/*
 * Loads images by URL into ImageViews through three tiers. It checks a process-wide memory cache
 * of weak references to drawables first, then a file in ImageUtil.ImageCachePath named after the
 * URL's last path segment, then a network download that also writes that file. A Boolean tag on
 * the view chooses image source (default) or background. The static imageViews map keeps the URL
 * most recently requested for each view, and a finished download updates the view only if that URL
 * still matches. While locked, nothing new is loaded and the default bitmap is shown.
 */
package com.evrevia.android.imageUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evrevia.android.app.ProApplication;
import com.umeng.common.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * @描述：图片缓存控制类
 */
public class BitmapManager {

	/**
	 * Shared by all instances; weakly held drawables can be cleared at any time, and
	 * getBitmapFromCache removes entries that have been cleared.
	 */
	private static Map<String, WeakReference<Drawable>> cache = Collections.synchronizedMap(new HashMap<String, WeakReference<Drawable>>());
	private static ExecutorService pool = Executors.newFixedThreadPool(5);
	/**
	 * Keys are held weakly, so discarded views drop out; for a view requested several times, the
	 * last put wins.
	 */
	private static Map<ImageView, String> imageViews = new WeakHashMap<ImageView, String>();
	private Bitmap defaultBmp;
	/* 图片是否可以加载锁 */
	private boolean mAllowLoad = true;

	public BitmapManager(){
		
	}
	/**
	 * Decodes the resource once and uses it as the placeholder for the two-argument loadBitmap.
	 */
	public BitmapManager(int defaultId) {
		defaultBmp =  BitmapFactory.decodeResource(ProApplication.getInstance().getResources(),
				defaultId);
	}

	public void setDefaultBmp(Bitmap bmp) {
		defaultBmp = bmp;
	}

	public void loadBitmap(String url, ImageView imageView) {
		loadBitmap(url, imageView, this.defaultBmp, 0, 0);
	}

	/**
	 * 锁定加载
	 */
	public void lock() {
		// While locked, loadBitmap still shows cached images but starts no file read or download.
		mAllowLoad = false;
	}

	/**
	 * 解锁加载
	 */
	public void unlock() {
		mAllowLoad = true;
	}

	public boolean ismAllowLoad() {
		return mAllowLoad;
	}

	public void setmAllowLoad(boolean mAllowLoad) {
		this.mAllowLoad = mAllowLoad;
	}

	/**
	 * Decodes the placeholder resource again on every call.
	 */
	public void loadBitmap(String url, ImageView imageView, int defaultId) {
		Bitmap defaultBitmap = BitmapFactory.decodeResource(ProApplication.getInstance().getResources(),
				defaultId);
		loadBitmap(url, imageView, defaultBitmap, 0, 0);
	}

	/**
	 * 加载一张图片，主要是去SDCard检查
	 * @param url
	 * @param imageView
	 * @param defaultBmp
	 * @param width
	 * @param height
	 */
	public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp,
			int width, int height) {
		// Recorded before any lookup, so a pending download for an earlier URL on this view is
		// ignored when it finishes.
		imageViews.put(imageView, url);
		Boolean isBgOrSrc = true;
		try {
			// A tag that is not a Boolean throws ClassCastException and falls back to true; true
			// selects setImageDrawable and false selects setBackgroundDrawable.
			isBgOrSrc = (Boolean) imageView.getTag() == null ? true
					: (Boolean) imageView.getTag();
		} catch (Exception e) {
			isBgOrSrc = true;
		}

		Drawable drawable = getBitmapFromCache(url);
		if (drawable != null) {
			if (isBgOrSrc) {
				imageView.setImageDrawable(drawable);
			} else {
				imageView.setBackgroundDrawable(drawable);
			}
		} else if (!mAllowLoad) {
			if (defaultBmp != null) {
				if (isBgOrSrc) {
					imageView.setImageBitmap(defaultBmp);
				} else {
					imageView.setBackgroundDrawable(new BitmapDrawable(
							defaultBmp));
				}
			} else {
				// With no default the background is cleared, and the image source is left as it
				// is.
				imageView.setBackgroundDrawable(null);
			}

		} else {
			String fileName = getFileName(url);
			// An empty URL, or one ending in the separator, gives an empty name and shows the
			// default, which may be null.
			if (fileName == null || fileName.equals("")) {
				imageView.setImageBitmap(defaultBmp);
			} else {
				if (SDCardUtil.isSDCardHas()) {
					File file = new File(ImageUtil.ImageCachePath, fileName);
					if (file.exists() && fileName != null
							&& !fileName.equals("")) {
						// The file is read synchronously on the calling thread.
						getFromSDCard(url, imageView, width, height);
						return;
					}
				}
				// Reached when there is no SD card or no cached file.
				getFromNet(url, imageView, width, height);
			}
		}
	}

	private void getFromSDCard(String url, ImageView imageView, int width,
			int height) {
		// If the file cannot be decoded, createFromStream gives null, which is cached as an empty
		// weak reference and set on the view.
		String fileName = getFileName(url);
		File file = new File(ImageUtil.ImageCachePath, fileName);
		try {
			Drawable drawable = Drawable.createFromStream(new FileInputStream(
					file), "pic");
			putBitmapToCache(url, drawable);
			Boolean isBgOrSrc = true;
			try {
				isBgOrSrc = (Boolean) imageView.getTag() == null ? true
						: (Boolean) imageView.getTag();
			} catch (Exception e) {
				isBgOrSrc = true;
			}
			if (isBgOrSrc) {
				imageView.setImageDrawable(drawable);
			} else {
				imageView.setBackgroundDrawable(drawable);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void getFromNet(String url, ImageView imageView, int width,
			int height) {
		queueJob(url, imageView, width, height);
	}

	/**
	 * Removing a cleared entry matters because putBitmapToCache never overwrites an existing key.
	 */
	public Drawable getBitmapFromCache(String url) {
		Drawable drawable = null;
		if (cache.containsKey(url)) {
			drawable = cache.get(url).get();
			if (drawable == null) {
				cache.remove(url);
			}
		}
		return drawable;
	}

	public void queueJob(final String url, final ImageView imageView,
			final int width, final int height) {

		/* Create handler in UI thread. */
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The result is applied only if this view's latest requested URL is still this one
				// and the download produced a drawable.
				String tag = imageViews.get(imageView);
				if (tag != null && tag.equals(url)) {
					if (msg.obj != null) {
						Boolean isBgOrSrc = true;
						try {
							isBgOrSrc = (Boolean) imageView.getTag() == null ? true
									: (Boolean) imageView.getTag();
						} catch (Exception e) {
							isBgOrSrc = true;
						}
						if (isBgOrSrc) {
							imageView.setImageDrawable((Drawable) msg.obj);
						} else {
							imageView
									.setBackgroundDrawable((Drawable) msg.obj);
						}

					}
				}
			}
		};

		// Each job runs on its own new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					message.obj = downloadBitmap(url, width, height);
					// When the download returns null, calling getBitmap on it throws
					// NullPointerException; that exception is swallowed, so the message is still
					// sent with a null obj.
					ImageUtil.writerToSDCard(getFileName(url),
							((BitmapDrawable) message.obj).getBitmap());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException nulle){
					
				}
				// Sent in every case, so the handler always runs; a null obj leaves the view
				// unchanged.
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Caches even a null drawable, which getBitmapFromCache later treats as a miss and removes.
	 */
	private Drawable downloadBitmap(String url, int width, int height)
			throws IOException {
		Drawable drawable = null;
		Bitmap bitmap = requestHttp(url);
		if (bitmap != null) {
			drawable = new BitmapDrawable(bitmap);
		}
		Log.e("", url + "bitmap==" + bitmap);
		putBitmapToCache(url, drawable);
		return drawable;
	}

	private static Bitmap requestHttp(String url) {
		Bitmap bitmap = null;
		try {
			URL connectUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) connectUrl
					.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				InputStream input = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(input);
			}
		} catch (Exception ex) {
		}

		return bitmap;
	}

	private void putBitmapToCache(String url, Drawable drawable) {
		// An existing key is kept as is, so a stale entry must first be removed by
		// getBitmapFromCache before a new drawable can be stored.
		if (!cache.containsKey(url)) {
			cache.put(url, new WeakReference<Drawable>(drawable));
		}

	}

	/**
	 * 获取文件名
	 * 
	 * @param filePath
	 * @return
	 */
	public String getFileName(String filePath) {
		return TextUtils.isEmpty(filePath) ? ""
				: filePath.substring(filePath
						.lastIndexOf(File.separator) + 1);
	}

}
