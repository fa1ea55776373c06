/*
 * Animation that flips a view about a vertical axis through a fixed centre for 800 ms. On each
 * frame applyTransformation reports the interpolated time to the optional listener, then builds a
 * Camera Y rotation whose angle jumps from 90 to -90 at the half-way point and sets it on the
 * matrix around the centre. The Camera is made in initialize, so that must run before any frame is
 * applied.
 */
package com.nineoldandroids.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴翻转半圈的动画：前半程转到侧面，后半程从另一侧转回正面，所以内容不会镜像。
 * 每帧把进度交给 InterpolatedTimeListener，调用方可在过半时更换内容。
 */
public class RotateAnimation extends Animation {
	/** 动画时长（毫秒） */
	public static final long DURATION = 800;

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	private final float mCenterX;
	private final float mCenterY;
	/** true 时向一个方向转，false 时反向 */
	private final boolean mRotateIncrease;
	private Camera mCamera;
	private InterpolatedTimeListener mListener;

	public RotateAnimation(float centerX, float centerY, boolean rotateIncrease) {
		mCenterX = centerX;
		mCenterY = centerY;
		mRotateIncrease = rotateIncrease;
		setDuration(DURATION);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		mListener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The framework calls initialize before the first frame, so applyTransformation always
		// finds a camera.
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (mListener != null) {
			// Called before the matrix is built, so a listener that swaps content at 0.5 does so
			// on the frame where the view is edge-on.
			mListener.interpolatedTime(interpolatedTime);
		}
		float degree = 180.0f * interpolatedTime;
		// 过半后从另一侧转回正面：90..180 变成 -90..0
		if (interpolatedTime > 0.5f) {
			// e.g. time 0.75 gives 135, shifted to -45; at exactly 0.5 the angle stays 90.
			degree -= 180.0f;
		}
		if (!mRotateIncrease) {
			degree = -degree;
		}
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(degree);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// The pre and post translations make the constructor's centre the pivot, in the view's own
		// coordinates.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
