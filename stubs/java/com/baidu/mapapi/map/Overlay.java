package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

/**
 * Stand-in for the Baidu map SDK's Overlay: something MapView draws over its plain background
 * and offers taps to.
 */
public abstract class Overlay {

	/** Draws this overlay; the map's projection is passed in. */
	void draw(Canvas canvas, MapView mapView, Projection projection) {
	}

	/** A tap on the map at p; true when this overlay took it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
