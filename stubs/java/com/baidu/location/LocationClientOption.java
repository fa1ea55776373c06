package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's client options. The values are only stored;
 * LocationClient reads the scan span.
 */
public class LocationClientOption {
	private boolean mOpenGps;
	private String mCoorType;
	private int mScanSpan;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	/** Milliseconds between fixes; under 1000 means one fix per start. */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	int getScanSpan() {
		return mScanSpan;
	}
}
