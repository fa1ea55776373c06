package com.evrevia.android.model;

/**
 * 城市中心点：名称、纬度、经度和地图缩放级别。
 */
public class CityCenter {
	private String n;
	private String lan;
	private String lon;
	private int zome;

	public String getN() {
		return n;
	}

	public void setN(String n) {
		this.n = n;
	}

	public String getLan() {
		return lan;
	}

	public void setLan(String lan) {
		this.lan = lan;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public int getZome() {
		return zome;
	}

	public void setZome(int zome) {
		this.zome = zome;
	}
}
