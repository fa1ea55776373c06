package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's ItemizedOverlay: keeps its items in its own list (items may
 * be added and removed from any thread), draws each marker with its bottom centre on the
 * item's point, and hands a tap on a marker to onTap(int) with the item's index in that list.
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	/** Markers whose shorter side is under this (in dp) are drawn and hit scaled up to it. */
	private static final int MIN_MARKER_DP = 24;
	private final Drawable mDefaultMarker;
	private final MapView mMapView;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		mDefaultMarker = defaultMarker;
		mMapView = mapView;
	}

	public void addItem(Item item) {
		synchronized (mItems) {
			mItems.add(item);
		}
		mMapView.refresh();
	}

	public void addItem(List<Item> items) {
		synchronized (mItems) {
			mItems.addAll(items);
		}
		mMapView.refresh();
	}

	public boolean removeItem(Item item) {
		boolean removed;
		synchronized (mItems) {
			removed = mItems.remove(item);
		}
		mMapView.refresh();
		return removed;
	}

	public void removeAll() {
		synchronized (mItems) {
			mItems.clear();
		}
		mMapView.refresh();
	}

	public int size() {
		synchronized (mItems) {
			return mItems.size();
		}
	}

	protected Item createItem(int i) {
		synchronized (mItems) {
			return mItems.get(i);
		}
	}

	/** Called with the index of the tapped item. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Finds the topmost item whose marker lies under p and hands it to onTap(int). */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Object[] items = items();
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		for (int i = items.length - 1; i >= 0; i--) {
			Rect bounds = bounds((OverlayItem) items[i], projection);
			if (bounds != null && bounds.contains(tap.x, tap.y)) {
				onTap(i);
				return true;
			}
		}
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView mapView, Projection projection) {
		for (Object o : items()) {
			OverlayItem item = (OverlayItem) o;
			Rect bounds = bounds(item, projection);
			if (bounds != null) {
				Drawable marker = marker(item);
				marker.setBounds(bounds);
				marker.draw(canvas);
			}
		}
	}

	private Object[] items() {
		synchronized (mItems) {
			return mItems.toArray();
		}
	}

	private Drawable marker(OverlayItem item) {
		return item.getMarker() != null ? item.getMarker() : mDefaultMarker;
	}

	/** The marker's screen rectangle: bottom centre on the item's point; null without one. */
	private Rect bounds(OverlayItem item, Projection projection) {
		Drawable marker = marker(item);
		if (marker == null || item.getPoint() == null) {
			return null;
		}
		int min = (int) (MIN_MARKER_DP * mMapView.getResources().getDisplayMetrics().density);
		int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : min;
		int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : min;
		float scale = Math.max(1f, min / (float) Math.min(w, h));
		w = Math.round(w * scale);
		h = Math.round(h * scale);
		Point pt = projection.toPixels(item.getPoint(), null);
		return new Rect(pt.x - w / 2, pt.y - h, pt.x - w / 2 + w, pt.y);
	}
}
