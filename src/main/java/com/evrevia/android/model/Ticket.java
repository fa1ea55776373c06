/*
 * Serializable coupon record whose fields are set only in the constructor, as there are no
 * setters; id, image and value have getters, while name and end time are stored but have no
 * accessor in this class.
 */
package com.evrevia.android.model;

import java.io.Serializable;

/**
 * 优惠券。
 */
public class Ticket implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String img;
	private double value;
	private String name;
	private String endTime;

	public Ticket(int id, String img, double value, String name, String endTime) {
		this.id = id;
		this.img = img;
		this.value = value;
		this.name = name;
		this.endTime = endTime;
	}

	public int getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public double getValue() {
		return value;
	}
}
