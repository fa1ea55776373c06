package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's transit route plan: MKSearch makes one with a single route
 * and no bus lines.
 */
public class MKTransitRoutePlan {
	private final MKRoute[] mRoutes;

	MKTransitRoutePlan(MKRoute route) {
		mRoutes = new MKRoute[] { route };
	}

	public int getNumRoute() {
		return mRoutes.length;
	}

	public MKRoute getRoute(int index) {
		return mRoutes[index];
	}
}
