package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's transit route result: the end node (with its point) and one
 * plan.
 */
public class MKTransitRouteResult {
	private final MKPlanNode mEnd;
	private final MKTransitRoutePlan[] mPlans;

	MKTransitRouteResult(MKPlanNode end, MKTransitRoutePlan plan) {
		mEnd = end;
		mPlans = new MKTransitRoutePlan[] { plan };
	}

	public MKPlanNode getEnd() {
		return mEnd;
	}

	public MKTransitRoutePlan getPlan(int index) {
		return mPlans[index];
	}
}
