/*
 * Describes one quick-order item: int id and price, name, attribute, hot flag, category id, count
 * and a background value. It implements Serializable with a fixed version of 1.
 */
package com.evrevia.android.model;

import java.io.Serializable;

/**
 * 快速订餐中的一件商品；名称为 null 表示空位。
 */
public class AquickorderInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int m_id;
	private String m_name;
	/**
	 * An int, unlike the string prices in Cart and GoodsInfo; the unit is not fixed in this class.
	 */
	private int m_price;
	private String m_attribute;
	private boolean m_ishot;
	private String m_category_id;
	// 每件商品默认点一份
	private int m_count = 1;
	private int m_item_bg;

	public int getM_id() {
		return m_id;
	}

	public void setM_id(int m_id) {
		this.m_id = m_id;
	}

	public String getM_name() {
		return m_name;
	}

	public void setM_name(String m_name) {
		this.m_name = m_name;
	}

	public int getM_price() {
		return m_price;
	}

	public void setM_price(int m_price) {
		this.m_price = m_price;
	}

	public String getM_attribute() {
		return m_attribute;
	}

	public void setM_attribute(String m_attribute) {
		this.m_attribute = m_attribute;
	}

	public boolean isM_ishot() {
		return m_ishot;
	}

	public void setM_ishot(boolean m_ishot) {
		this.m_ishot = m_ishot;
	}

	public String getM_category_id() {
		return m_category_id;
	}

	public void setM_category_id(String m_category_id) {
		this.m_category_id = m_category_id;
	}

	public int getM_count() {
		return m_count;
	}

	/**
	 * No bounds: zero or negative counts are stored as given.
	 */
	public void setM_count(int m_count) {
		this.m_count = m_count;
	}

	public int getM_item_bg() {
		return m_item_bg;
	}

	public void setM_item_bg(int m_item_bg) {
		this.m_item_bg = m_item_bg;
	}
}
