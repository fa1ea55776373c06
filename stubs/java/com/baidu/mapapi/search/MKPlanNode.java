package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's route search node: a point, or else a place name that the
 * search geocodes.
 */
public class MKPlanNode {
	public GeoPoint pt;
	public String name;
}
