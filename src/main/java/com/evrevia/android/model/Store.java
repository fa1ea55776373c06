/*
 * Holds one store's data as seventeen strings and implements Serializable, so the whole object can
 * be written out. Coordinates, gold, finishedNum, join_flag and working hours are all text. range
 * and rangetext have setters but no getters.
 */
package com.evrevia.android.model;

import java.io.Serializable;

/**
 * 门店（经销商）信息。
 */
public class Store implements Serializable {
	/**
	 * Fixed at 1, so data written before fields were added or removed still reads back: new fields
	 * take default values and dropped ones are ignored.
	 */
	private static final long serialVersionUID = 1L;

	private String storeID;
	private String storeNUM;
	/**
	 * Longitude and latitude stay strings; parse them before any map or distance math.
	 */
	private String longitude;
	private String latitude;
	private String gold;
	/**
	 * The three image fields, shopImg to shopImg2, are separate strings, and nothing here requires
	 * any of them to be set.
	 */
	private String shopImg;
	private String shopImg1;
	private String shopImg2;
	private String tellPhone;
	private String dealerName;
	private String address;
	/**
	 * Work begin and end are kept as given text, so checking opening hours means parsing both in
	 * the same format.
	 */
	private String workBegin;
	private String workEnd;
	private String finishedNum;
	/**
	 * Text rather than a boolean, so callers must compare strings to test it.
	 */
	private String join_flag;
	private String range;
	private String rangetext;

	public String getStoreID() {
		return storeID;
	}

	public void setStoreID(String storeID) {
		this.storeID = storeID;
	}

	public String getStoreNUM() {
		return storeNUM;
	}

	public void setStoreNUM(String storeNUM) {
		this.storeNUM = storeNUM;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public String getShopImg() {
		return shopImg;
	}

	public void setShopImg(String shopImg) {
		this.shopImg = shopImg;
	}

	public String getShopImg1() {
		return shopImg1;
	}

	public void setShopImg1(String shopImg1) {
		this.shopImg1 = shopImg1;
	}

	public String getShopImg2() {
		return shopImg2;
	}

	public void setShopImg2(String shopImg2) {
		this.shopImg2 = shopImg2;
	}

	public String getTellPhone() {
		return tellPhone;
	}

	public void setTellPhone(String tellPhone) {
		this.tellPhone = tellPhone;
	}

	public String getDealerName() {
		return dealerName;
	}

	public void setDealerName(String dealerName) {
		this.dealerName = dealerName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getWorkBegin() {
		return workBegin;
	}

	public void setWorkBegin(String workBegin) {
		this.workBegin = workBegin;
	}

	public String getWorkEnd() {
		return workEnd;
	}

	public void setWorkEnd(String workEnd) {
		this.workEnd = workEnd;
	}

	public String getFinishedNum() {
		return finishedNum;
	}

	public void setFinishedNum(String finishedNum) {
		this.finishedNum = finishedNum;
	}

	public String getJoin_flag() {
		return join_flag;
	}

	public void setJoin_flag(String join_flag) {
		this.join_flag = join_flag;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public void setRangetext(String rangetext) {
		this.rangetext = rangetext;
	}
}
