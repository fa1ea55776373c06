/*
 * Holds a named map center: latitude and longitude as strings, and zoom as an int. The coordinates
 * must be parsed before any numeric use.
 */
package com.evrevia.android.model;

/**
 * 城市中心点：名称、纬度、经度和地图缩放级别。
 */
public class CityCenter {
	private String n;
	private String lat;
	private String lon;
	private int zoom;

	public String getN() {
		return n;
	}

	public void setN(String n) {
		this.n = n;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}
}
