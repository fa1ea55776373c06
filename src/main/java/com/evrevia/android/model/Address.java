/*
 * Holds one region entry as four strings that start null and are stored without checks. sort has
 * only a setter, so it cannot be read back.
 */
package com.evrevia.android.model;

/**
 * 省、市、区地址节点（id、名称、上级id、排序）。
 */
public class Address {
	private String id;
	private String name;
	private String pid;
	private String sort;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}
}
