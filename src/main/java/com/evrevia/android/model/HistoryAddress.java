/*
 * Carries one saved address, with all twenty-three fields as strings, as a Parcelable. The parcel
 * layout depends only on position: writeToParcel writes the fields in declaration order, and
 * CREATOR reads them back in that same order. Eight fields have setters but no getters, yet still
 * travel in the parcel: userId, zip, telphone, country, dealerFirstId, dealerSecondId, dataStatus
 * and lastUpdateTime.
 */
package com.evrevia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户的一个收货地址；Parcel 中依次带着每个字段。
 */
public class HistoryAddress implements Parcelable {
	private String id;
	private String userId;
	private String acceptName;
	private String zip;
	private String telphone;
	private String country;
	private String province;
	private String city;
	private String area;
	private String address;
	private String mobile;
	/**
	 * A string, not a boolean, so callers test it by comparing text.
	 */
	private String isDefault;
	/**
	 * Longitude and latitude are strings; parse them before doing any map or distance math.
	 */
	private String longitude;
	private String latitude;
	private String dealerFirstId;
	private String dealerSecondId;
	private String dealerThirdId;
	private String dataStatus;
	private String lastUpdateTime;
	/**
	 * province, city and area are stored apart from provinceText, cityText, areaText and areaName,
	 * and nothing in this class keeps them in step.
	 */
	private String areaName;
	private String provinceText;
	private String cityText;
	private String areaText;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAcceptName() {
		return acceptName;
	}

	public void setAcceptName(String acceptName) {
		this.acceptName = acceptName;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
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

	public void setDealerFirstId(String dealerFirstId) {
		this.dealerFirstId = dealerFirstId;
	}

	public void setDealerSecondId(String dealerSecondId) {
		this.dealerSecondId = dealerSecondId;
	}

	public String getDealerThirdId() {
		return dealerThirdId;
	}

	public void setDealerThirdId(String dealerThirdId) {
		this.dealerThirdId = dealerThirdId;
	}

	public void setDataStatus(String dataStatus) {
		this.dataStatus = dataStatus;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getProvinceText() {
		return provinceText;
	}

	public void setProvinceText(String provinceText) {
		this.provinceText = provinceText;
	}

	public String getCityText() {
		return cityText;
	}

	public void setCityText(String cityText) {
		this.cityText = cityText;
	}

	public String getAreaText() {
		return areaText;
	}

	public void setAreaText(String areaText) {
		this.areaText = areaText;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Nulls are allowed here: writeString records a null and readString gives it back. To add
		// a field, write it last here and read it last in createFromParcel, or every later field
		// shifts.
		dest.writeString(id);
		dest.writeString(userId);
		dest.writeString(acceptName);
		dest.writeString(zip);
		dest.writeString(telphone);
		dest.writeString(country);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(area);
		dest.writeString(address);
		dest.writeString(mobile);
		dest.writeString(isDefault);
		dest.writeString(longitude);
		dest.writeString(latitude);
		dest.writeString(dealerFirstId);
		dest.writeString(dealerSecondId);
		dest.writeString(dealerThirdId);
		dest.writeString(dataStatus);
		dest.writeString(lastUpdateTime);
		dest.writeString(areaName);
		dest.writeString(provinceText);
		dest.writeString(cityText);
		dest.writeString(areaText);
	}

	public static final Parcelable.Creator<HistoryAddress> CREATOR = new Parcelable.Creator<HistoryAddress>() {
		public HistoryAddress createFromParcel(Parcel source) {
			// Uses the default constructor, then assigns the private fields directly, since the
			// anonymous class is nested inside HistoryAddress.
			HistoryAddress address = new HistoryAddress();
			// Each read must match the position of the matching write: a value taken one place
			// early would, for example, put userId into id and shift all later fields.
			address.id = source.readString();
			address.userId = source.readString();
			address.acceptName = source.readString();
			address.zip = source.readString();
			address.telphone = source.readString();
			address.country = source.readString();
			address.province = source.readString();
			address.city = source.readString();
			address.area = source.readString();
			address.address = source.readString();
			address.mobile = source.readString();
			address.isDefault = source.readString();
			address.longitude = source.readString();
			address.latitude = source.readString();
			address.dealerFirstId = source.readString();
			address.dealerSecondId = source.readString();
			address.dealerThirdId = source.readString();
			address.dataStatus = source.readString();
			address.lastUpdateTime = source.readString();
			address.areaName = source.readString();
			address.provinceText = source.readString();
			address.cityText = source.readString();
			address.areaText = source.readString();
			return address;
		}

		// Parcel uses this to build typed arrays; every slot starts as null.
		public HistoryAddress[] newArray(int size) {
			return new HistoryAddress[size];
		}
	};
}
