/*
 * Carries one advertisement and its activity text as eleven strings. Only img, activity_time,
 * activity_notes, url and order_list have getters. name, desc, activity_file, activity_title,
 * activity_rule and area_type can be set but never read back.
 */
package com.evrevia.android.model;

import java.io.Serializable;

/**
 * 首页广告及其活动说明。
 */
public class Advertisement implements Serializable {
	/**
	 * Fixed at 1, so Java serialization treats older and newer forms of this class as compatible;
	 * change it when the fields change in ways that can't be mixed.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String desc;
	private String img;
	private String activity_file;
	private String activity_time;
	private String activity_title;
	private String activity_rule;
	private String activity_notes;
	private String url;
	private String area_type;
	private String order_list;

	public void setName(String name) {
		this.name = name;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setActivity_file(String activity_file) {
		this.activity_file = activity_file;
	}

	public String getActivity_time() {
		return activity_time;
	}

	public void setActivity_time(String activity_time) {
		this.activity_time = activity_time;
	}

	public void setActivity_title(String activity_title) {
		this.activity_title = activity_title;
	}

	public void setActivity_rule(String activity_rule) {
		this.activity_rule = activity_rule;
	}

	public String getActivity_notes() {
		return activity_notes;
	}

	public void setActivity_notes(String activity_notes) {
		this.activity_notes = activity_notes;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setArea_type(String area_type) {
		this.area_type = area_type;
	}

	/**
	 * Kept as text, so any numeric ordering must parse it first.
	 */
	public String getOrder_list() {
		return order_list;
	}

	public void setOrder_list(String order_list) {
		this.order_list = order_list;
	}
}
