/*
 * Gallery that tilts each child through a static transformation. The constructors enable static
 * transformations, getChildStaticTransformation derives an angle from how far the child's centre
 * is from the gallery centre, and transformImageBitmap turns that angle into a Camera Y rotation
 * plus depth on the transformation's matrix.
 */
package com.evrevia.android.ui.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 商品卡片画廊：居中的卡片正对屏幕，两侧的卡片绕Y轴转向中间并退后一些。
 */
public class GalleryFlow extends Gallery {
	/** 两侧卡片的最大转角 */
	private static final int MAX_ROTATION_ANGLE = 60;
	/** 两侧卡片最多退后的距离 */
	private static final int MAX_DEPTH = 120;

	/**
	 * One camera shared by all children; the save and restore around each use keep one child's
	 * rotation from adding to the next.
	 */
	private Camera mCamera = new Camera();

	public GalleryFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	private int getCenterOfGallery() {
		// Centre of the content area, e.g. width 500 with padding 20 left and 40 right gives (500
		// - 20 - 40) / 2 + 20 = 240.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Gallery 自己设置未选中项的透明度，这里再加上旋转
		super.getChildStaticTransformation(child, t);
		// TYPE_BOTH keeps the alpha set by the superclass and adds the matrix.
		t.setTransformationType(Transformation.TYPE_BOTH);
		int childWidth = child.getWidth();
		int childCenter = child.getLeft() + childWidth / 2;
		int angle = 0;
		// A child not yet laid out has width 0; it keeps angle 0, which also avoids dividing by
		// zero.
		if (childWidth > 0) {
			// 离中心一个卡片宽度时转到最大角度
			angle = (int) ((float) (getCenterOfGallery() - childCenter) / childWidth * MAX_ROTATION_ANGLE);
			// Example with card width 200: a centre 100 px left of the gallery centre gives 100 /
			// 200 * 60 = 30 degrees, while 300 px to the right gives -90, clamped to -60.
			if (Math.abs(angle) > MAX_ROTATION_ANGLE) {
				angle = angle < 0 ? -MAX_ROTATION_ANGLE : MAX_ROTATION_ANGLE;
			}
		}
		transformImageBitmap(child, t, angle);
		// Returning true makes the Gallery apply t when drawing this child.
		return true;
	}

	private void transformImageBitmap(View child, Transformation t, int angle) {
		mCamera.save();
		Matrix matrix = t.getMatrix();
		int width = child.getWidth();
		int height = child.getHeight();
		// Depth grows linearly with the angle: 30 degrees pushes the card 120 * 30 / 60 = 60 units
		// back, and the full 60 degrees pushes it 120.
		mCamera.translate(0.0f, 0.0f, MAX_DEPTH * Math.abs(angle) / (float) MAX_ROTATION_ANGLE);
		mCamera.rotateY(angle);
		mCamera.getMatrix(matrix);
		// 以卡片中心为轴
		matrix.preTranslate(-width / 2.0f, -height / 2.0f);
		matrix.postTranslate(width / 2.0f, height / 2.0f);
		mCamera.restore();
	}
}
