/*
 * Writes bitmaps to files, either under a fixed folder on external storage or at any given path,
 * and captures the window's decor view as a bitmap. Both writers go through writeBitmap, which
 * creates missing parent folders and picks the format from the file extension.
 */
package com.evrevia.android.imageUtil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缓存目录、图片写入和截屏。
 */
public class ImageUtil {
	/** 图片缓存目录 */
	public static String ImageCachePath = Environment.getExternalStorageDirectory()
			+ File.separator + "hhj" + File.separator + "ImageCache";

	/**
	 * 把图片写入缓存目录下的 fileName 文件（.png 存为 PNG，其他存为 JPEG）
	 */
	public static void writerToSDCard(String fileName, Bitmap bitmap) throws IOException {
		writeBitmap(bitmap, new File(ImageCachePath, fileName));
	}

	/**
	 * 截取当前界面
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// The decor view must already be laid out; a width or height of 0 makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 保存图片到 path，返回 path
	 */
	public static String savePic(Bitmap bitmap, String path) {
		try {
			// Errors are only printed, and the path is returned even when nothing was written.
			writeBitmap(bitmap, new File(path));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	private static void writeBitmap(Bitmap bitmap, File file) throws IOException {
		File dir = file.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		// The check ignores case: "a.PNG" is saved as PNG, while "a.jpg" or a name with no
		// extension is saved as JPEG.
		Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = new FileOutputStream(file);
		try {
			// The quality 90 applies to JPEG; PNG is lossless and ignores it.
			if (!bitmap.compress(format, 90, out)) {
				throw new IOException("cannot write " + file);
			}
		} finally {
			out.close();
		}
	}
}
