/*
 * Supplies one full-size image view per help page to a Gallery, reusing views that are passed back
 * in. Only the view for the last page gets a touch listener. That listener is an inner class of
 * the hosting EvreviaHelp, so touching the last page ends help.
 */
package com.evrevia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.evrevia.android.R;
import com.evrevia.android.ui.EvreviaHelp;

/**
 * 使用帮助的页面，每页一张图；在最后一页上触摸即结束帮助。
 */
public class HelpAdapter extends BaseAdapter {
	private static final int[] PAGES = { R.drawable.img_1, R.drawable.img_2, R.drawable.img_3,
			R.drawable.img_4 };
	private Context mContext;

	public HelpAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	@Override
	public Object getItem(int position) {
		return PAGES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// instanceof also rejects a null convertView, so the first request for a slot builds a new
		// view.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		imageView.setImageResource(PAGES[position]);
		// A reused view may have been the last page before, so the listener is cleared for other
		// pages. Without this, touching an earlier page would end help.
		if (position == PAGES.length - 1) {
			// The adapter's context must be an EvreviaHelp; any other context throws
			// ClassCastException here.
			imageView.setOnTouchListener(((EvreviaHelp) mContext).new EndTouchlistnter());
		} else {
			imageView.setOnTouchListener(null);
		}
		return imageView;
	}
}
