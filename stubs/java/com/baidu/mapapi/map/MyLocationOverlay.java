package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

/**
 * Stand-in for the Baidu map SDK's MyLocationOverlay: a blue dot at the LocationData it was
 * given (read when drawn; nothing while the latitude is 0), with a heading tick once the
 * compass is enabled.
 */
public class MyLocationOverlay extends Overlay {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private volatile LocationData mData;
	private volatile boolean mCompass;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		mData = data;
	}

	public void enableCompass() {
		mCompass = true;
	}

	@Override
	void draw(Canvas canvas, MapView mapView, Projection projection) {
		LocationData data = mData;
		if (data == null || data.latitude == 0) {
			return;
		}
		float r = 8 * mapView.getResources().getDisplayMetrics().density;
		Point p = projection.toPixels(new GeoPoint((int) (data.latitude * 1E6), (int) (data.longitude * 1E6)), null);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(p.x, p.y, r + 2, mPaint);
		mPaint.setColor(Color.rgb(30, 110, 230));
		canvas.drawCircle(p.x, p.y, r, mPaint);
		if (mCompass) {
			mPaint.setStrokeWidth(r / 3);
			double a = Math.toRadians(data.direction);
			canvas.drawLine(p.x, p.y, (float) (p.x + 2 * r * Math.sin(a)), (float) (p.y - 2 * r * Math.cos(a)), mPaint);
		}
	}
}
