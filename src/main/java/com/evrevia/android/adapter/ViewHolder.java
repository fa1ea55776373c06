package com.evrevia.android.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Field holder for item views; no adapter here uses it, since each declares its own holder.
 */
class ViewHolder {
	public ImageView bd_icon_iview;
	public ImageView mImgUri;
	public TextView mfoodiestorytext;
	public TextView goods_nameTitle;
	public ImageView leftGaller;
	public ImageView rightGaller;
}
