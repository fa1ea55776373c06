package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the Umeng social SDK's UMImage: the picture attached to a post (may be null).
 * Nothing is ever posted, so it is not kept.
 */
public class UMImage {

	public UMImage(Context context, Bitmap bitmap) {
	}
}
