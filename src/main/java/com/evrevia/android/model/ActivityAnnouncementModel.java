/*
 * Holds one activity announcement as five text fields. Each is filled through a setter with no
 * checks, so any may stay null. Four fields have getters; webActivityImg has only a setter, so it
 * cannot be read back.
 */
package com.evrevia.android.model;

/**
 * 活动公告：公告接口返回的一条活动。
 */
public class ActivityAnnouncementModel {
	private String webActivityImg;
	private String relateContent;
	private String awardWay;
	private String appDown;
	private String activityName;

	public void setWebActivityImg(String webActivityImg) {
		this.webActivityImg = webActivityImg;
	}

	public String getRelateContent() {
		return relateContent;
	}

	public void setRelateContent(String relateContent) {
		this.relateContent = relateContent;
	}

	public String getAwardWay() {
		return awardWay;
	}

	public void setAwardWay(String awardWay) {
		this.awardWay = awardWay;
	}

	public String getAppDown() {
		return appDown;
	}

	public void setAppDown(String appDown) {
		this.appDown = appDown;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
}
