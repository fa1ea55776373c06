package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's Projection: Web-Mercator about the map's centre and zoom
 * (the world is 256 * 2^zoom pixels wide), for a view of the given size. A snapshot: it does
 * not follow later moves of the map.
 */
public class Projection {
	private static final double MAX_LAT = 85.05112878;
	private final double mWorld;
	private final double mLeft;
	private final double mTop;

	public Projection(GeoPoint center, int zoom, int width, int height) {
		mWorld = 256.0 * Math.pow(2, zoom);
		mLeft = worldX(center.getLongitudeE6() / 1E6) - width / 2.0;
		mTop = worldY(center.getLatitudeE6() / 1E6) - height / 2.0;
	}

	/** The point under the view pixel (x, y). */
	public GeoPoint fromPixels(int x, int y) {
		double lon = (mLeft + x) / mWorld * 360.0 - 180.0;
		double n = Math.PI * (1 - 2 * (mTop + y) / mWorld);
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	/** The view pixel of the point, written into out (or a new Point when out is null). */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(worldX(in.getLongitudeE6() / 1E6) - mLeft);
		out.y = (int) Math.round(worldY(in.getLatitudeE6() / 1E6) - mTop);
		return out;
	}

	private double worldX(double lon) {
		return (lon + 180.0) / 360.0 * mWorld;
	}

	private double worldY(double lat) {
		double r = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat)));
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * mWorld;
	}
}
