package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's route step: the point where the step starts.
 */
public class MKStep {
	private final GeoPoint mPoint;

	MKStep(GeoPoint point) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
