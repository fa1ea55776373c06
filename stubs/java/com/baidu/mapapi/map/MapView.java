package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Baidu map SDK's MapView: a plain ViewGroup, no tiles. It fills a light
 * background (darker in satellite mode), draws its overlays on it through a Web-Mercator
 * projection of its controller's centre and zoom, places child views at the GeoPoint of their
 * MapView.LayoutParams, and offers a tap (no other gesture) to its overlays, topmost first.
 */
public class MapView extends ViewGroup {
	private static final String STATE_LAT = "baidu_mapview_lat";
	private static final String STATE_LON = "baidu_mapview_lon";
	private static final String STATE_ZOOM = "baidu_mapview_zoom";
	private static final String STATE_SATELLITE = "baidu_mapview_satellite";
	private final ArrayList<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final int mTouchSlop;
	private boolean mSatellite;
	private float mDownX, mDownY;
	private boolean mTapping;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return mController;
	}

	/** The overlays, drawn in order; callers may change this list from any thread. */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/** A projection of the current centre and zoom, for the view's size (the display's until laid out). */
	public Projection getProjection() {
		return mController.projection(viewWidth(), viewHeight());
	}

	public int getZoomLevel() {
		return mController.getZoom();
	}

	/** No zoom controls are drawn by the stand-in. */
	public void displayZoomControls(boolean show) {
	}

	/** The stand-in has no gestures beyond the tap. */
	public void setDoubleClickZooming(boolean enable) {
	}

	public void setSatellite(boolean satellite) {
		mSatellite = satellite;
		postInvalidate();
	}

	/** Redraws the overlays; may be called from any thread. */
	public void refresh() {
		postInvalidate();
	}

	/** Nothing to pause: the stand-in loads no tiles. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
		GeoPoint center = mController.getCenter();
		outState.putInt(STATE_LAT, center.getLatitudeE6());
		outState.putInt(STATE_LON, center.getLongitudeE6());
		outState.putInt(STATE_ZOOM, mController.getZoom());
		outState.putBoolean(STATE_SATELLITE, mSatellite);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state != null && state.containsKey(STATE_ZOOM)) {
			mController.setZoom(state.getInt(STATE_ZOOM));
			mController.animateTo(new GeoPoint(state.getInt(STATE_LAT), state.getInt(STATE_LON)));
			setSatellite(state.getBoolean(STATE_SATELLITE));
		}
	}

	/** Places the children again after the centre or zoom changed. */
	void onMapMoved() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			requestLayout();
			invalidate();
		} else {
			post(this::onMapMoved);
		}
	}

	int viewWidth() {
		if (getWidth() > 0) {
			return getWidth();
		}
		return getResources().getDisplayMetrics().widthPixels;
	}

	int viewHeight() {
		if (getHeight() > 0) {
			return getHeight();
		}
		return getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Projection projection = getProjection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int x = 0, y = 0, align = LayoutParams.TOP_LEFT;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				align = lp.align;
				if (lp.point != null) {
					Point p = projection.toPixels(lp.point, null);
					x = p.x;
					y = p.y;
				}
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int horizontal = align & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vertical = align & Gravity.VERTICAL_GRAVITY_MASK;
			int left = horizontal == Gravity.CENTER_HORIZONTAL ? x - w / 2 : horizontal == Gravity.RIGHT ? x - w : x;
			int top = vertical == Gravity.CENTER_VERTICAL ? y - h / 2 : vertical == Gravity.BOTTOM ? y - h : y;
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(mSatellite ? Color.rgb(70, 90, 70) : Color.rgb(238, 234, 222));
		Projection projection = getProjection();
		for (Overlay overlay : overlays()) {
			overlay.draw(canvas, this, projection);
		}
	}

	/** A tap (down and up without moving) goes to the overlays, topmost first, until one takes it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mTapping = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mTapping = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTapping && mController.isClickEnabled()) {
				GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
				List<Overlay> overlays = overlays();
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
				performClick();
			}
			mTapping = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTapping = false;
			break;
		default:
			break;
		}
		return true;
	}

	/** A copy of the overlays, each once, safe against changes from other threads. */
	private List<Overlay> overlays() {
		Object[] all;
		synchronized (mOverlays) {
			all = mOverlays.toArray();
		}
		Map<Object, Boolean> seen = new IdentityHashMap<Object, Boolean>();
		List<Overlay> result = new ArrayList<Overlay>();
		for (Object o : all) {
			if (o instanceof Overlay && seen.put(o, Boolean.TRUE) == null) {
				result.add((Overlay) o);
			}
		}
		return result;
	}

	/** Places a child with its alignment point (TOP_LEFT or BOTTOM_CENTER) at a GeoPoint. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		public GeoPoint point;
		public int align;

		public LayoutParams(int width, int height, GeoPoint point, int align) {
			super(width, height);
			this.point = point;
			this.align = align;
		}
	}
}
