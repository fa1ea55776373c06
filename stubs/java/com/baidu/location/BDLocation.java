package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix: latitude and longitude in degrees as the device
 * gave them (no datum shift), radius (accuracy) in metres and direction (bearing) in degrees.
 */
public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;
	private final float mDerect;

	BDLocation(double latitude, double longitude, float radius, float derect) {
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mDerect = derect;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public float getDerect() {
		return mDerect;
	}
}
