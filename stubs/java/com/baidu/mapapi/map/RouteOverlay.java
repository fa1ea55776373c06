package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.map.Projection;

/**
 * Stand-in for the Baidu map SDK's RouteOverlay: draws a walking or driving route as a line
 * through its steps' points. Makes no Handler, so it may be built on any thread.
 */
public class RouteOverlay extends Overlay {
	private final Paint mPaint = linePaint(Color.argb(200, 30, 110, 230));
	private volatile MKRoute mRoute;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		mRoute = route;
	}

	@Override
	void draw(Canvas canvas, MapView mapView, Projection projection) {
		drawRoute(canvas, mapView, projection, mRoute, mPaint);
	}

	static Paint linePaint(int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(color);
		return paint;
	}

	static void drawRoute(Canvas canvas, MapView mapView, Projection projection, MKRoute route, Paint paint) {
		if (route == null || route.getNumSteps() == 0) {
			return;
		}
		paint.setStrokeWidth(4 * mapView.getResources().getDisplayMetrics().density);
		Path path = new Path();
		for (int i = 0; i < route.getNumSteps(); i++) {
			Point p = projection.toPixels(route.getStep(i).getPoint(), null);
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		canvas.drawPath(path, paint);
	}
}
