package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's driving route result: the end node (with its point) and one
 * plan.
 */
public class MKDrivingRouteResult {
	private final MKPlanNode mEnd;
	private final MKRoutePlan[] mPlans;

	MKDrivingRouteResult(MKPlanNode end, MKRoutePlan plan) {
		mEnd = end;
		mPlans = new MKRoutePlan[] { plan };
	}

	public MKPlanNode getEnd() {
		return mEnd;
	}

	public MKRoutePlan getPlan(int index) {
		return mPlans[index];
	}
}
