/*
 * Holds one goods line of an order: int id and quantity, with name and price as text.
 */
package com.evrevia.android.model;

/**
 * 订单详情中的一件商品。
 */
public class Commodity_list {
	private int mGoods_id;
	private String mGoods_name;
	private int mGoods_num;
	/**
	 * The price stays a string, so a line total needs it parsed and multiplied by mGoods_num.
	 */
	private String mGoods_price;

	public int getmGoods_id() {
		return mGoods_id;
	}

	public void setmGoods_id(int mGoods_id) {
		this.mGoods_id = mGoods_id;
	}

	public String getmGoods_name() {
		return mGoods_name;
	}

	public void setmGoods_name(String mGoods_name) {
		this.mGoods_name = mGoods_name;
	}

	public int getmGoods_num() {
		return mGoods_num;
	}

	public void setmGoods_num(int mGoods_num) {
		this.mGoods_num = mGoods_num;
	}

	public String getmGoods_price() {
		return mGoods_price;
	}

	public void setmGoods_price(String mGoods_price) {
		this.mGoods_price = mGoods_price;
	}
}
