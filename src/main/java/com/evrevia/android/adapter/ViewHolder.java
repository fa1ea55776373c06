package com.evrevia.android.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Field holder for the item views of FoodieAdapter and GoodsClassAdapter.
 */
class ViewHolder {
	public ImageView bd_icon_iview;
	public ImageView mImgUri;
	public TextView mfoodiestorytext;
	public TextView goods_nameTitle;
	public ImageView leftGaller;
	public ImageView rightGaller;
}
