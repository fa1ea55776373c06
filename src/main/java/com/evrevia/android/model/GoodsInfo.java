/*
 * Describes one gallery item: name, price, image URL, hot flag and count as strings. It also holds
 * the item's flavor options and the option the user has picked.
 */
package com.evrevia.android.model;

import java.util.List;

/**
 * 点餐画廊中的一件商品及其口味选项；选中的口味 id 和名称在选择前为 null。
 */
public class GoodsInfo {
	private String mName;
	private String mSellPrice;
	private String mLargeImagUrl;
	private String mHot;
	private String mCount;
	/**
	 * Null means no flavor is chosen yet, so test getmCheckedId() for null before using the
	 * choice.
	 */
	private String mCheckedId = null;
	private String mCheckedAttr = null;
	/**
	 * The setter stores the caller's list itself, not a copy, so later changes to that list show
	 * up here.
	 */
	private List<GoodsInnerInfo> mInnerInfo;

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmSellPrice() {
		return mSellPrice;
	}

	public void setmSellPrice(String mSellPrice) {
		this.mSellPrice = mSellPrice;
	}

	public String getmLargeImagUrl() {
		return mLargeImagUrl;
	}

	public void setmLargeImagUrl(String mLargeImagUrl) {
		this.mLargeImagUrl = mLargeImagUrl;
	}

	public String getmHot() {
		return mHot;
	}

	public void setmHot(String mHot) {
		this.mHot = mHot;
	}

	public String getmCount() {
		return mCount;
	}

	public void setmCount(String mCount) {
		this.mCount = mCount;
	}

	public String getmCheckedId() {
		return mCheckedId;
	}

	public void setmCheckedId(String mCheckedId) {
		this.mCheckedId = mCheckedId;
	}

	public String getmCheckedAttr() {
		return mCheckedAttr;
	}

	public void setmCheckedAttr(String mCheckedAttr) {
		this.mCheckedAttr = mCheckedAttr;
	}

	public List<GoodsInnerInfo> getmInnerInfo() {
		return mInnerInfo;
	}

	public void setmInnerInfo(List<GoodsInnerInfo> mInnerInfo) {
		this.mInnerInfo = mInnerInfo;
	}
}
