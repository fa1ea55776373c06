/*
 * GridView meant to sit inside a scrolling parent: it measures itself at its full content height,
 * so all cells are laid out and the parent does the scrolling.
 */
package com.evrevia.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：按全部行的高度测量，所有格子一次显示出来。
 */
public class DisableScrollGridView extends GridView {

	public DisableScrollGridView(Context context) {
		super(context);
	}

	public DisableScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisableScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size
		// that fits; AT_MOST with that size lets the grid be as tall as all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
