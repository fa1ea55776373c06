/*
 * Loads bitmaps by URL for image views. It checks a memory cache of soft references first, then a
 * file in the imagepic folder on external storage named after the URL's last path segment, then
 * the network. loadBitmap returns a cached bitmap at once. Otherwise it returns null and starts a
 * thread that fetches the bitmap and delivers it, possibly null, through ImageCallback. loadBitmap
 * must run on a thread with a Looper, because the Handler it creates there delivers the callback.
 */
package com.evrevia.android.imageUtil;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsycnBitmapLoader {
	// 声明一个HashMap来进行数据的保存，在其内部将使用HashMap来进行图片数据的保存（同步，下载线程也写入）
	private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl,
				ImageView img);
	}
	Bitmap bitmap;
	public Bitmap loadBitmap(final String imageUrl,
			final ImageCallback imageCallback, final ImageView imageView) {

		// 先从缓存中获取bitmap，有则直接返回，没有则在下载后保存至缓存

		if (imageCache.containsKey(imageUrl)) {
			// A cleared reference falls through to a fresh load, whose result replaces the entry.
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		// Created on the calling thread so that imageLoaded runs there rather than on the download
		// thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				imageCallback.imageLoaded((Bitmap) msg.obj, imageUrl, imageView);
			}
		};

		// 建立新一个新的线程下载图片
		new Thread() {
			@Override
			public void run() {
				// 先从本地文件读取，没有再从网络下载
				Bitmap bitmap=fileToBitMap(imageUrl);
				// The network is tried only when no usable file exists.
				if(bitmap==null){
				bitmap = loadImageFromNetwork(imageUrl);
				}
				// 保存到缓存中
				imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));

				// After a failed download the bitmap is null; it is still cached as an empty
				// reference, which later counts as a miss, and it is still passed to the callback.
				Message msg = handler.obtainMessage(0, bitmap);
				handler.sendMessage(msg);
			}
		}.start();

		// null means the image will arrive later through imageCallback.
		return null;
	}

	@SuppressLint("NewApi")
	public Bitmap fileToBitMap(String url) {
		Bitmap bitmap = null;
		Bitmap decoded = null;

		// Only the text after the last '/' is used as the file name, e.g. ".../img/a.jpg" maps to
		// imagepic/a.jpg.
		String picUrl = url.substring(url.lastIndexOf("/") + 1);
		final File fi = toFile(picUrl);
		if(picUrl.contains("15018d3c321964_s")){
			return bitmap;
		}
		// toFile returns null when the file was missing and leaves an empty file behind; that
		// empty file decodes to null later, so the network is used unless the file holds a
		// decodable image.
		if (fi == null) {
			return bitmap;
		}
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		// Purgeable decoding lets the system drop the pixel memory and decode again from the
		// descriptor; the 12 KB array is scratch space for the decoder.
		bfOptions.inDither = false;
		bfOptions.inPurgeable = true;
		bfOptions.inTempStorage = new byte[12 * 1024];
		Log.e("", url);
		try {

			FileInputStream fis = new FileInputStream(fi.getPath());
			try {
				decoded = BitmapFactory.decodeFileDescriptor(
						fis.getFD(), null, bfOptions);

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (decoded != null) {
				// Decoded images narrower than 10 pixels count as missing, so the network load
				// runs instead.
				if (decoded.getWidth() >= 10) {

					bitmap = decoded;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// decoded is still null here, so a file that cannot be opened yields null.
			bitmap = decoded;
		}

		return bitmap;

	}

	/**
	 * Downloads synchronously on the calling thread and does not touch the cache.
	 */
	public static Bitmap loadImageFromUrl(String url) {
		return loadImageFromNetwork(url);

	}

	/**
	 * 从网络上取图片
	 * 
	 * @return
	 */
	private static Bitmap loadImageFromNetwork(String imageUrl) {
		Bitmap bitmap = null;
		try {
			bitmap = requestHttp(imageUrl);
			if(bitmap==null){
				return null;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (bitmap == null) {
			Log.d("test", "null Bitmap");
		} else {
			Log.d("test", "not null Bitmap");
		}
		return bitmap;
	}

	/**
	 * Sends a GET with a 5-second connect timeout; a non-200 response or any exception returns
	 * null.
	 */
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

	private static final int CONNECT_TIMEOUT = 5 * 1000;// 请求超时
	private static final int READ_TIMEOUT = 10 * 1000;// 读取超时

	/**
	 * Reads the whole body into memory, writes it to imagepic/<last path segment>, then decodes
	 * the bytes; a failure while connecting or writing leaves img null, so null is returned.
	 */
	private Bitmap getImageData(String imageUrl) {
		byte[] img = null;
		try {
			URLConnection connection = new URL(imageUrl).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			try {
				img = getByteArray((InputStream) connection.getContent());
			} catch (Exception e) {
			}

			imageUrl = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/imagepic/" + imageUrl);
			writeFile(file, img);
		} catch (Exception ex) {
			img = null;
		}
		return img == null ? null : BitmapFactory.decodeByteArray(img, 0,
				img.length);
	}

	/**
	 * Creates the imagepic folder if needed. Returns the file only if it already existed;
	 * otherwise it creates the file empty and returns null.
	 */
	private File toFile(String url) {
		File file = null;
		String ImageCachePath = Environment.getExternalStorageDirectory()
				+ "/imagepic/";
		File f = new File(ImageCachePath, "");
		if (!f.exists()) { // 路径不存在
			f.mkdirs();
		}
		file = new File(f.getAbsolutePath() + "/" + url);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		return file;
	}

	/**
	 * The stream is closed in finally, even when the write throws.
	 */
	private void writeFile(File file, byte[] b) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(b);
		} finally {
			fos.close();
		}
	}

	/**
	 * Copies the stream to its end in 16 KB chunks; the input stream is not closed here.
	 */
	public static byte[] getByteArray(InputStream inStream) throws IOException {
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		byte[] buffer = new byte[16 * 1024];
		int len = 0;
		while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
			outstream.write(buffer, 0, len);
		}
		outstream.flush();
		return outstream.toByteArray();
	}

}
