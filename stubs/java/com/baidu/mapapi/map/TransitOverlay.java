package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.platform.comapi.map.Projection;

/**
 * Stand-in for the Baidu map SDK's TransitOverlay: draws each route of a transit plan as a
 * line, like RouteOverlay, in another colour. Makes no Handler.
 */
public class TransitOverlay extends Overlay {
	private final Paint mPaint = RouteOverlay.linePaint(Color.argb(200, 40, 160, 70));
	private volatile MKTransitRoutePlan mPlan;

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		mPlan = plan;
	}

	@Override
	void draw(Canvas canvas, MapView mapView, Projection projection) {
		MKTransitRoutePlan plan = mPlan;
		if (plan != null) {
			for (int i = 0; i < plan.getNumRoute(); i++) {
				RouteOverlay.drawRoute(canvas, mapView, projection, plan.getRoute(i), mPaint);
			}
		}
	}
}
