package com.evrevia.android.imageUtil;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ImageLoad 图片异步加载器，带本地文件缓存。 使用：默认构建器
 * ImageLoad(Context context) 推荐使用 或 高级构建器 ImageLoad(Context context, int
 * threadSize, int maxCacheSize, int defaultImageID) 不理解用途，请使用默认构建器。
 * 
 */
public class ImageLoad {

	/**
	 * Log tag for request timing; TAG_REF is used for slot recycling and cache clearing.
	 */
	private static final String TAG = "imageLoad";
	private static final String TAG_REF = "imageLoadRef";

	/**
	 * Maps a url to the slot that holds its downloaded file; only slots in use with a non-null url
	 * are kept here.
	 */
	private HashMap<String, PathInfo> cache = new HashMap<String, PathInfo>();
	/**
	 * Slots holding a file, oldest first; the head is the first to be recycled when no free slot
	 * is left.
	 */
	private LinkedList<PathInfo> use = new LinkedList<PathInfo>();
	/**
	 * Free slots with no url, handed out before any slot in use is recycled.
	 */
	private LinkedList<PathInfo> lost = new LinkedList<PathInfo>();
	private LinkedList<PathInfo> original = new LinkedList<PathInfo>();
	private int index = 0;

	public ImageLoad(Context context) {
		// Defaults: 10 download threads, 80 cached images, and no placeholder image (0).
		this(context, 10, 80, 0);
	}

	/**
	 * @param context
	 * @param threadSize
	 * @param maxCacheSize
	 * @param defaultImageID
	 */
	public ImageLoad(Context context, int threadSize, int maxCacheSize,
			int defaultImageID) {
		this.context = context;
		this.defaultImageID = defaultImageID;

		executor = Executors.newFixedThreadPool(threadSize);

		// Must run before newImagePathInfo, because the slots it restores and the index it raises
		// set how many new slots are made and which ids they get.
		loadImagePathInfo();

		newImagePathInfo(maxCacheSize);

		// Restored slots keep their url and go to use and cache; new slots have a null url and go
		// to lost.
		for (PathInfo pi : original) {
			if (pi.url == null) {
				lost.offer(pi);
			} else {
				use.offer(pi);
				cache.put(pi.url, pi);
			}
		}

		File dir = new File(context.getCacheDir() + "/image/");

		// A plain file at the image path would block mkdir, so it is deleted first.
		if (dir.exists() && !dir.isDirectory()) {
			dir.delete();
		}
		if (!dir.exists()) {
			dir.mkdir();
		}
	}

	/**
	 * 得到资源
	 * 
	 * @param url
	 * @return PathInfo
	 */
	private synchronized PathInfo getPath(String url) {
		PathInfo pc = cache.get(url);
		if (pc == null) {
			// A url with no cached slot takes a free slot first and recycles the oldest slot in
			// use only when none is free.
			pc = lost.poll();
		}
		if (pc == null) {
			pc = use.poll();
			// If use is also empty, for example when maxCacheSize is 0 or every slot is still
			// downloading, a new slot with a fresh id is made.
			if (pc == null) {
				pc = new PathInfo();
				pc.id = index++;
			} else {
				refresh(pc);
			}
		}
		return pc;
	}

	/**
	 * 同步为回收
	 * 
	 * @param pc
	 * @return void
	 */
	private void refresh(PathInfo pc) {
		long start = System.currentTimeMillis();
		File logFile = null;
		try {
			cache.remove(pc.url);
			File file = toFile(pc);
			file.delete();
			logFile = file;
			// A fresh id gives the reused slot a new file name, so a download still running for
			// the old url cannot write over the new file.
			pc.id = index++;
			pc.url = null;
		} finally {
			Log.d(TAG_REF, "ref time {" + (System.currentTimeMillis() - start)
					+ "}; ref {" + logFile + "}");
		}
	}

	/**
	 * 根据路径id得到图片地址
	 * 
	 * @param pi
	 * @return File
	 */
	private File toFile(PathInfo pi) {
		return new File(context.getCacheDir() + "/image/" + pi.id + ".jpg");
	}

	/**
	 * 对调用相关进行回调
	 * 
	 * @param url
	 * @param ilCallback
	 */
	public void request(final String url, final ILCallback ilCallback) {
		final long start = System.currentTimeMillis();

		final PathInfo pc = this.getPath(url);

		File file = toFile(pc);

		// A non-null url here means the slot came from cache and its file is on disk, so it is
		// returned without a download.
		if (pc.url != null) {
			ilCallback.seed(Uri.fromFile(file));
			Log.d(TAG, "load time {" + (System.currentTimeMillis() - start)
					+ "}; cache {" + pc.url + "} ");
			return;
		} else {
			// The url is set before the download starts; the slot joins use and cache only after
			// it succeeds, so a failed slot stays out of both and goes back to lost.
			pc.url = url;

		}

		// Created on the calling thread, so seed runs on that thread's Looper (normally the UI
		// thread) and not on the pool thread.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (null == msg.obj) {
					ilCallback.seed(null);
					Log.d(TAG,
							"load lost time {"
									+ (System.currentTimeMillis() - start)
									+ "}; network lost {" + pc.url + "}");
				} else {
					ilCallback.seed((Uri) msg.obj);
					Log.d(TAG, "load time {"
							+ (System.currentTimeMillis() - start)
							+ "}; network {" + pc.url + "}");
				}
			}
		};
		executor.execute(new DownloadImageTask(pc, file, mHandler));
	}

	/**
	 * imageView载入
	 * 
	 * @param url
	 * @param iv
	 */
	public void request(final String url, final ImageView iv) {
		this.request(url, new ImageViewCallback(iv));
	}

	/**
	 * ImageSwitcher 载入
	 * 
	 * @param url
	 * @param iv
	 */
	public void request(final String url, final ImageSwitcher iv) {
		this.request(url, new ImageSwitcherCallbacks(iv));
	}

	/**
	 * 写入文件
	 * 
	 * @param file
	 * @param data
	 * @throws IOException
	 * @return void
	 */
	private void writeFile(File file, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * 网络请求
	 * 
	 * @param url
	 * @return byte[]
	 * @throws IOException
	 */
	private static byte[] requestHttp(String url) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpGet get = new HttpGet(url);
			HttpResponse res = client.execute(get);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int httpStatusCode = res.getStatusLine().getStatusCode();
			// Any status other than 200, redirects included, counts as a failure.
			if (200 != httpStatusCode) {
				throw new IOException("httpStatusCode:" + httpStatusCode);
			}
			res.getEntity().writeTo(baos);
			return baos.toByteArray();
		} finally {
			// Each call makes its own client, so its connections are closed here on success and on
			// failure.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 加载图片路径信息 data/cache/imagePathCache.json
	 * 
	 * @return void
	 */
	private void loadImagePathInfo() {
		long start = System.currentTimeMillis();

		File file = new File(context.getCacheDir() + "/imagePathCache.json");

		try {
			if (!file.isFile()) {
				Log.d(TAG, "path info file does not exist");
				imageGc();
				return;
			}

			StringWriter sw = new StringWriter();
			char[] buf = new char[1024];
			int len;
			FileReader fr = new FileReader(file);
			while ((len = fr.read(buf)) != -1) {
				sw.write(buf, 0, len);
			}
			fr.close();

			JSONObject json = new JSONObject(sw.toString());

			// Each key is a url and each value is that url's file id.
			Iterator<String> it = json.keys();

			while (it.hasNext()) {
				final String key = it.next();
				int id = json.getInt(key);
				PathInfo pi = new PathInfo();
				pi.url = key;
				pi.id = id;
				// index moves past the largest restored id, so no new slot reuses a restored id's
				// file name.
				if (index <= id) {
					index = id + 1;
				}
				original.add(pi);
			}

			Log.i(TAG, "load path info ok.");
		} catch (IOException e) {
			Log.i(TAG, "load path info lost - IOException.", e);
			// A partly read or unreadable map cannot be matched to the files, so every cached
			// image is removed.
			imageGc();
		} catch (JSONException e) {
			Log.i(TAG, "load path info lost - JSONException.", e);
			imageGc();
		} finally {
			// The map is deleted after being read, so if the app stops before saveImagePathInfo
			// the next start clears all cached images.
			if(file.exists()){
				file.delete();
				Log.d(TAG, "delete path info file");
			}
			Log.d(TAG, "load path info time {"
					+ (System.currentTimeMillis() - start) + "}");
		}

	}

	/**
	 * 图片自动回收
	 * 
	 * @return void
	 */
	private void imageGc() {
		long start = System.currentTimeMillis();
		try {
			File dir = new File(context.getCacheDir() + "/image/");
			if (dir.isDirectory()) {
				for (File file : dir.listFiles()) {
					file.delete();
					Log.d(TAG_REF, "gc {" + file + "}");
				}
			}
		} finally {
			Log.d(TAG_REF, "gc time {" + (System.currentTimeMillis() - start)
					+ "}");
		}
	}

	/**
	 * 生成新的PathInfo 直到总数为 max_size
	 * 
	 * @param max_size
	 * @return void
	 */
	private void newImagePathInfo(int max_size) {
		// Only tops up to max_size; more restored entries than max_size are all kept.
		for (int i = original.size(); i < max_size; i++) {
			final PathInfo pc = new PathInfo();
			pc.id = index++;
			original.add(pc);
		}
	}

	/**
	 * 用JSON格式保存 PathInfo 在 imagePathCache.json 文件中
	 * 
	 * @return void
	 */
	public synchronized void saveImagePathInfo() {
		long start = System.currentTimeMillis();
		try {
			JSONObject json = new JSONObject();
			// Only slots with a finished download are saved; free slots and slots still
			// downloading are dropped.
			for (PathInfo pi : use) {
				try {
					json.put(pi.url, pi.id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			File file = new File(context.getCacheDir() + "/imagePathCache.json");
			try {
				FileWriter fw = new FileWriter(file);
				fw.write(json.toString());
				fw.close();
				Log.i(TAG, "image file info save ok.");
			} catch (IOException e) {
				e.printStackTrace();
				Log.i(TAG, "image file info save lost.");
				// A partly written map is removed so the next load starts empty and not with
				// broken data.
				file.delete();
			}
		} finally {
			Log.d(TAG, "save time {" + (System.currentTimeMillis() - start)
					+ "}");
		}
	}

	private Context context;
	private int defaultImageID;
	private Executor executor;

	/**
	 * 网络请求线程类
	 * 
	 * 
	 */
	private class DownloadImageTask implements Runnable {

		private ImageLoad.PathInfo pi;
		private File file;

		private Handler hc;

		/**
		 * @param pi
		 * @param file
		 * @param hc
		 */
		public DownloadImageTask(ImageLoad.PathInfo pi, File file, Handler hc) {
			this.pi = pi;
			this.file = file;
			this.hc = hc;
		}

		@Override
		public void run() {
			try {
				byte[] b = ImageLoad.requestHttp(pi.url);
				if (b != null && b.length > 0) {
					writeFile(file, b);
					// Called on a pool thread, while the lists and map are also changed on the
					// caller's thread, so under the same lock as getPath and saveImagePathInfo.
					synchronized (ImageLoad.this) {
						use.offer(pi);
						cache.put(pi.url, pi);
					}
					Message message = new Message();
					message.obj = Uri.fromFile(file);
					hc.sendMessage(message);
					return;
				}

				// An empty body is treated like a network failure.
				throw new IOException("数据为空");
			} catch (Exception e) {
				// On any failure the slot goes back to the free list and seed gets null.
				synchronized (ImageLoad.this) {
					pi.url = null;
					lost.offer(pi);
				}
				Message message = new Message();
				message.obj = null;
				hc.sendMessage(message);
				try {
					throw new Exception("数据为空");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		}
	}

	/**
	 * ImageLoad 回调接口
	 */
	public interface ILCallback {
		public void seed(Uri uri);
	}

	/**
	 * imageView回调
	 */
	private class ImageViewCallback implements ILCallback {

		private ImageView iv;

		public ImageViewCallback(ImageView iv) {
			// Resource id 0 means no placeholder, so the view keeps what it showed before.
			if (defaultImageID > 0) {
				iv.setImageResource(defaultImageID);
			}
			this.iv = iv;
		}

		@Override
		public void seed(Uri uri) {
			// On a failed load (null) the view keeps the placeholder or its earlier image.
			if (null != uri) {
				File f = new File(uri.getPath());
				iv.setImageURI(Uri.parse(f.toString()));
			}

		}

	}

	/**
	 * ImageSwitcher回调
	 */
	private class ImageSwitcherCallbacks implements ILCallback {

		private ImageSwitcher iv;

		public ImageSwitcherCallbacks(ImageSwitcher iv) {
			if (defaultImageID > 0) {
				iv.setImageResource(defaultImageID);
			}
			this.iv = iv;
		}

		@Override
		public void seed(Uri uri) {
			// Unlike ImageViewCallback, null is passed straight to the switcher on failure.
			iv.setImageURI(uri);
		}

	}

	/**
	 * 路径信息 标识url与图片名称的匹配
	 * 
	 * 
	 */
	private static class PathInfo {
		private int id;
		private String url;

	}

}
