/*
 * Puts remote images into ImageViews through two loaders. download hands the work to the
 * application-wide loader. downloadRounded uses a static AsyncImageLoader and can clip the picture
 * to rounded corners. The static imageViews map holds the last URL asked for each view, and a late
 * result is shown only if it still matches.
 */
package com.evrevia.android.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.evrevia.android.app.ProApplication;
import com.evrevia.android.http.AsyncImageLoader;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 异步下载图片并显示到 ImageView。
 */
public class ImageDownloader {
	/** 圆角半径（dp） */
	private static final float CORNER_RADIUS_DP = 8;
	private static final AsyncImageLoader loader = new AsyncImageLoader();
	/** 每个 ImageView 最后请求的地址，避免复用的 View 显示旧图片 */
	private static final Map<ImageView, String> imageViews = new WeakHashMap<ImageView, String>();
	private final Context mContext;

	public ImageDownloader(Context context) {
		mContext = context;
	}

	public void download(String url, ImageView imageView) {
		ProApplication.imageLoader.loadBitmap(url, imageView);
	}

	/**
	 * @param rounded 为 true 时图片显示为圆角
	 */
	public void downloadRounded(final String url, final ImageView imageView, final boolean rounded) {
		// Recorded before loading, so the callback compares against the newest request for this
		// view, even one made later.
		imageViews.put(imageView, url);
		Bitmap cached = loader.loadBitmap(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setImageDrawable(imageDrawable);
			}

			@Override
			public void imageBitmapLoaded(Bitmap bitmap) {
				// Example: a view asks for A, then B. If A arrives last, the map holds B, so A is
				// dropped.
				if (url.equals(imageViews.get(imageView))) {
					show(imageView, bitmap, rounded);
				}
			}
		});
		// A cache hit is shown at once; on a miss the callback draws the image later.
		if (cached != null) {
			show(imageView, cached, rounded);
		}
	}

	private void show(ImageView imageView, Bitmap bitmap, boolean rounded) {
		imageView.setImageBitmap(rounded ? toRounded(bitmap) : bitmap);
	}

	private Bitmap toRounded(Bitmap bitmap) {
		// Converts dp to pixels: 8 dp at density 2.0 gives a 16 px radius.
		float radius = CORNER_RADIUS_DP * mContext.getResources().getDisplayMetrics().density;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius,
				radius, paint);
		// SRC_IN keeps bitmap pixels only where the rounded rectangle was painted, so the corners
		// become transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
