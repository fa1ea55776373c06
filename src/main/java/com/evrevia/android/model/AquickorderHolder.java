/*
 * Groups the image and text views of one quick-order cell in public fields that callers assign and
 * use directly.
 */
package com.evrevia.android.model;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 快速订餐格子里一件商品的视图。
 */
public class AquickorderHolder {
	public ImageView goods_Degree;
	public ImageView goods_ishot;
	public ImageView goods_bg;
	public TextView goods_Name;
	public TextView goods_Price;
	public TextView goods_count;
}
