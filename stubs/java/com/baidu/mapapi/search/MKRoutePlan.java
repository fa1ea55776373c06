package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's walking/driving route plan: MKSearch makes one with a
 * single route.
 */
public class MKRoutePlan {
	private final MKRoute[] mRoutes;

	MKRoutePlan(MKRoute route) {
		mRoutes = new MKRoute[] { route };
	}

	public MKRoute getRoute(int index) {
		return mRoutes[index];
	}
}
