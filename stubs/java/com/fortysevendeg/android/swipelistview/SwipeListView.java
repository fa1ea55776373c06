package com.fortysevendeg.android.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Small replacement for the SwipeListView library's list: a ListView whose row follows a
 * sideways drag and, once let go more than half its width away from where the touch went down,
 * is dismissed through the listener's onDismiss(new int[]{position}). The row then springs back;
 * removing it from the adapter is the listener's business. A shorter drag only springs back.
 */
public class SwipeListView extends ListView {
	private final int mTouchSlop;
	private SwipeListViewListener mSwipeListViewListener;
	private float mDownX;
	private float mDownY;
	private int mDownPosition = INVALID_POSITION;
	private View mDownView;
	private boolean mSwiping;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		mSwipeListViewListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mSwiping = false;
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			mDownView = mDownPosition == INVALID_POSITION ? null
					: getChildAt(mDownPosition - getFirstVisiblePosition());
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownView == null) {
				break;
			}
			float dx = ev.getX() - mDownX;
			if (!mSwiping && isSideways(ev)) {
				// From here the drag is the row's, not the list's: cancel the list's own handling
				// (scroll, press, click).
				mSwiping = true;
				cancelList(ev);
			}
			if (mSwiping) {
				mDownView.setTranslationX(dx);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			View view = mDownView;
			mDownView = null;
			boolean swiped = view != null && ev.getActionMasked() == MotionEvent.ACTION_UP
					&& isSideways(ev) && Math.abs(ev.getX() - mDownX) > view.getWidth() / 2f;
			if (mSwiping || swiped) {
				if (!mSwiping) {
					cancelList(ev);
				}
				mSwiping = false;
				view.setTranslationX(0);
				if (swiped && mSwipeListViewListener != null) {
					mSwipeListViewListener.onDismiss(new int[] { mDownPosition });
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isSideways(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
	}

	private void cancelList(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}
}
