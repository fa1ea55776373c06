/*
 * Holds one order's details as strings: number, status, receiver, delivery and send times, payment
 * type name, freight, logistics, method and total amount. It also holds the list of goods lines.
 */
package com.evrevia.android.model;

import java.util.ArrayList;

/**
 * 订单详情。
 */
public class OrderDetailsInfo {
	/**
	 * Every field stays null until its setter runs, so getters return null for any part that was
	 * never set.
	 */
	private String mOrder_no;
	private String mOrder_status;
	private String mOrder_accept_name;
	/**
	 * Delivery and send times are stored as raw text; this class enforces no format.
	 */
	private String mOrder_delivery_time;
	private String mOrder_paytypename;
	/**
	 * Freight is text too, so parse it before adding it to other amounts.
	 */
	private String mOrder_freight;
	private String mOrder_logistics;
	private String mOrder_send_time;
	/**
	 * A concrete ArrayList, stored and returned without copying, so changes made through the
	 * getter change this order's list.
	 */
	private ArrayList<Commodity_list> mOrder_goods_list;
	private String mOrder_mthod;
	/**
	 * Stored as given; nothing here recomputes it from the goods lines or the freight.
	 */
	private String mOrder_total_amount;

	public String getmOrder_no() {
		return mOrder_no;
	}

	public void setmOrder_no(String mOrder_no) {
		this.mOrder_no = mOrder_no;
	}

	public String getmOrder_status() {
		return mOrder_status;
	}

	public void setmOrder_status(String mOrder_status) {
		this.mOrder_status = mOrder_status;
	}

	public String getmOrder_accept_name() {
		return mOrder_accept_name;
	}

	public void setmOrder_accept_name(String mOrder_accept_name) {
		this.mOrder_accept_name = mOrder_accept_name;
	}

	public String getmOrder_delivery_time() {
		return mOrder_delivery_time;
	}

	public void setmOrder_delivery_time(String mOrder_delivery_time) {
		this.mOrder_delivery_time = mOrder_delivery_time;
	}

	public String getmOrder_paytypename() {
		return mOrder_paytypename;
	}

	public void setmOrder_paytypename(String mOrder_paytypename) {
		this.mOrder_paytypename = mOrder_paytypename;
	}

	public String getmOrder_freight() {
		return mOrder_freight;
	}

	public void setmOrder_freight(String mOrder_freight) {
		this.mOrder_freight = mOrder_freight;
	}

	public String getmOrder_logistics() {
		return mOrder_logistics;
	}

	public void setmOrder_logistics(String mOrder_logistics) {
		this.mOrder_logistics = mOrder_logistics;
	}

	public String getmOrder_send_time() {
		return mOrder_send_time;
	}

	public void setmOrder_send_time(String mOrder_send_time) {
		this.mOrder_send_time = mOrder_send_time;
	}

	public ArrayList<Commodity_list> getmOrder_goods_list() {
		return mOrder_goods_list;
	}

	public void setmOrder_goods_list(ArrayList<Commodity_list> mOrder_goods_list) {
		this.mOrder_goods_list = mOrder_goods_list;
	}

	public String getmOrder_mthod() {
		return mOrder_mthod;
	}

	public void setmOrder_mthod(String mOrder_mthod) {
		this.mOrder_mthod = mOrder_mthod;
	}

	public String getmOrder_total_amount() {
		return mOrder_total_amount;
	}

	public void setmOrder_total_amount(String mOrder_total_amount) {
		this.mOrder_total_amount = mOrder_total_amount;
	}
}
