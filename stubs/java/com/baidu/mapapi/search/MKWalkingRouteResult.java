package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's walking route result: the end node (with its point) and one
 * plan.
 */
public class MKWalkingRouteResult {
	private final MKPlanNode mEnd;
	private final MKRoutePlan[] mPlans;

	MKWalkingRouteResult(MKPlanNode end, MKRoutePlan plan) {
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
