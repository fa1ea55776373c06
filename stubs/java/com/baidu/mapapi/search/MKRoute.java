package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's route: the steps from start to end. MKSearch makes a
 * straight one, a step at the start and a step at the end.
 */
public class MKRoute {
	private final MKStep[] mSteps;

	MKRoute(GeoPoint start, GeoPoint end) {
		mSteps = new MKStep[] { new MKStep(start), new MKStep(end) };
	}

	public int getNumSteps() {
		return mSteps.length;
	}

	public MKStep getStep(int index) {
		return mSteps[index];
	}
}
