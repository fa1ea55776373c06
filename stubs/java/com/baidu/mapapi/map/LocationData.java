package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's LocationData: the position MyLocationOverlay shows, in
 * degrees, with accuracy in metres and direction in degrees.
 */
public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
