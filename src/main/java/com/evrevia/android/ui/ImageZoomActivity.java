/*
 * Shows one image in a full view: the "imgUrl" extra is handed to the application's shared image
 * loader together with a placeholder drawable, and no other state or interaction is set up here.
 */
package com.evrevia.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.evrevia.android.R;
import com.evrevia.android.app.ProApplication;

/**
 * 大图查看：显示 Intent 中 "imgUrl" 所指的图片；没有地址时显示默认图。
 */
public class ImageZoomActivity extends Activity {
	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_zoom);
		mImageView = (ImageView) findViewById(R.id.imageid);
		String imgUrl = getIntent().getStringExtra("imgUrl");
		ProApplication.imageLoader.loadBitmap(imgUrl, mImageView, R.drawable.evrevia_detal_icon);
	}
}
