/*
 * Horizontal ProgressBar that draws "progress/max" centred over the bar. setProgress stores the
 * value in its own field as well as in the superclass, getProgress returns that field, and onDraw
 * draws the bar and then the text.
 */
package com.evrevia.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 横向进度条，中间以文字显示当前位置，如 "3/8"。
 */
public class TextProgressBar extends ProgressBar {
	private Paint mPaint;
	/** 最近一次设置的进度，原样返回 */
	private int mProgress;

	public TextProgressBar(Context context) {
		this(context, null);
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		// Defaults to the platform's horizontal progress bar style attribute.
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		// 12 sp, so the text follows the user's font scale.
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	public synchronized void setProgress(int progress) {
		// Stored before super so a redraw started by super already sees it; this field is not
		// clamped, so setProgress(12) with max 8 shows "12/8".
		mProgress = progress;
		super.setProgress(progress);
	}

	@Override
	public synchronized int getProgress() {
		return mProgress;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = mProgress + "/" + getMax();
		Rect rect = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), rect);
		// Text bounds are relative to the baseline, so subtracting left and top centres the glyph
		// box: height 40 and a box with top -12 and height 12 give y = (40 - 12) / 2 + 12 = 26.
		float x = (getWidth() - rect.width()) / 2.0f - rect.left;
		float y = (getHeight() - rect.height()) / 2.0f - rect.top;
		canvas.drawText(text, x, y, mPaint);
	}
}
