package com.evrevia.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 防止轮询划动拖沓卡顿问题
 *
 */
public class SlowGallery extends Gallery {

    // Define the dragging "bounds" in dip (dp) units.
    private static final int DRAG_BOUNDS_IN_DP = 40;

    // Define the vector constants to lock scrolling attempts.
    private static final int SCROLL_LOCK_NONE = 0;
    private static final int SCROLL_LOCK_VERTICAL = 1;
    private static final int SCROLL_LOCK_HORIZONTAL = 2;

    // Define the minimum swipe distance variable.
    private int mDragBoundsInPx = 0;

    // Define the tracking variables.
    private float mTouchStartX;
    private float mTouchStartY;
    private int mScrollLock = SCROLL_LOCK_NONE;

    /*******************************************************************************************************************************
     * Constructor(s).
     ********************************************************************************************************************************/

    public SlowGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCustomGallery(context);
    }

    public SlowGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomGallery(context);
    }

    public SlowGallery(Context context) {
        super(context);
        initCustomGallery(context);
    }

    /*******************************************************************************************************************************
     * Private(ish) initialization method.
     ********************************************************************************************************************************/

    private void initCustomGallery(Context context) {
        // Compute and set the gallery bounds.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts 40 dp to pixels, rounding to nearest; at density 1.5 this gives 60 px. The
        // value is computed but not read by the touch logic below.
        mDragBoundsInPx = (int) (DRAG_BOUNDS_IN_DP * scale + 0.5f);
    }

    /*******************************************************************************************************************************
     * Overridden method(s).
     ********************************************************************************************************************************/

    /**
     * This function is used to determine the scroll-locking (swipe-like)
     * direction of the user's scroll gesture within the Gallery view.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {

            // If their finger touched the gallery, reset it's pan direction.
            case MotionEvent.ACTION_DOWN:
                // Store the start values.
                mTouchStartX = ev.getX();
                mTouchStartY = ev.getY();

                // Reset the scroll direction.
                mScrollLock = SCROLL_LOCK_NONE;

                // Pass the event on for further processing.
                super.onTouchEvent(ev);
                break;

            // Otherwise, intercept the gesture if it is mainly horizontal.
            case MotionEvent.ACTION_MOVE:
                // Compute the difference of the x and y parts of the start- and current-coordinates.
                final float touchDistanceX = ev.getX() - mTouchStartX;
                final float touchDistanceY = ev.getY() - mTouchStartY;

                // Intercepts only when horizontal travel is more than twice the vertical; dx 30,
                // dy 10 intercepts, while dx 30, dy 15 leaves the move to children.
                return !(Math.abs(touchDistanceY) * 2.0f >= Math.abs(touchDistanceX));
            default:
                break;
        }

        // DOWN is never intercepted, so children still receive taps.
        return false;
    }

    /**
     * Overridden onFling() method. Note that this is only emulating the
     * functionality of onFling(), and not actually flinging.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        int keyCode;
        // Dragging toward larger X moves to the previous item, so every fling advances exactly one
        // item whatever its velocity.
        if (isScrollingLeft(e1, e2)) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }

        // We don't need the KeyEvent in our onKeyDown method, so pass a
        // null parameter.
        onKeyDown(keyCode, null);

        // Always reports the fling as handled.
        return true;
    }

    /**
     * Helper method for determining the direction in which the user is panning.
     */
    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {

        return (e2.getX() > e1.getX());
    }

}
