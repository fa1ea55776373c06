package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Message;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

/**
 * Stand-in for the Baidu map SDK's MapController: holds the map's centre and zoom level
 * (3..19) for MapView. Moves are immediate (no animation); it may be called from any thread.
 */
public class MapController {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 19;
	private final MapView mMapView;
	private GeoPoint mCenter = new GeoPoint(39915000, 116404000);
	private int mZoom = 12;
	private volatile boolean mClickEnabled = true;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/** Whether taps on the map reach its overlays. */
	public void enableClick(boolean enable) {
		mClickEnabled = enable;
	}

	public void setZoom(int zoom) {
		synchronized (this) {
			mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		}
		mMapView.onMapMoved();
	}

	public void animateTo(GeoPoint point) {
		synchronized (this) {
			mCenter = point;
		}
		mMapView.onMapMoved();
	}

	/** Moves to point, then sends message (when it has a target). */
	public void animateTo(GeoPoint point, Message message) {
		animateTo(point);
		if (message != null && message.getTarget() != null) {
			message.sendToTarget();
		}
	}

	/** Takes the largest zoom level at which both spans (micro-degrees) fit in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int w = mMapView.viewWidth();
		int h = mMapView.viewHeight();
		synchronized (this) {
			int lat = mCenter.getLatitudeE6();
			int lon = mCenter.getLongitudeE6();
			GeoPoint a = new GeoPoint(lat - latSpanE6 / 2, lon - lonSpanE6 / 2);
			GeoPoint b = new GeoPoint(lat + latSpanE6 / 2, lon + lonSpanE6 / 2);
			int zoom = MAX_ZOOM;
			for (; zoom > MIN_ZOOM; zoom--) {
				Projection p = new Projection(mCenter, zoom, w, h);
				Point pa = p.toPixels(a, null);
				Point pb = p.toPixels(b, null);
				if (Math.abs(pb.x - pa.x) <= w && Math.abs(pa.y - pb.y) <= h) {
					break;
				}
			}
			mZoom = zoom;
		}
		mMapView.onMapMoved();
	}

	synchronized GeoPoint getCenter() {
		return mCenter;
	}

	synchronized int getZoom() {
		return mZoom;
	}

	synchronized Projection projection(int width, int height) {
		return new Projection(mCenter, mZoom, width, height);
	}

	boolean isClickEnabled() {
		return mClickEnabled;
	}
}
