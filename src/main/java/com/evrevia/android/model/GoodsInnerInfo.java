/*
 * Holds one flavor option as six strings. Only mAttribute and mID have getters; mStart,
 * mSellPrice, mSellTotal and mCommcount can be set but not read back.
 */
package com.evrevia.android.model;

/**
 * 商品的一个口味（属性）选项。
 */
public class GoodsInnerInfo {
	private String mAttribute;
	private String mID;
	private String mStart;
	private String mSellPrice;
	private String mSellTotal;
	private String mCommcount;

	public String getmAttribute() {
		return mAttribute;
	}

	public void setmAttribute(String mAttribute) {
		this.mAttribute = mAttribute;
	}

	public String getmID() {
		return mID;
	}

	public void setmID(String mID) {
		this.mID = mID;
	}

	public void setmStart(String mStart) {
		this.mStart = mStart;
	}

	public void setmSellPrice(String mSellPrice) {
		this.mSellPrice = mSellPrice;
	}

	public void setmSellTotal(String mSellTotal) {
		this.mSellTotal = mSellTotal;
	}

	public void setmCommcount(String mCommcount) {
		this.mCommcount = mCommcount;
	}
}
