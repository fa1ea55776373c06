/*
 * Holds one leaderboard row as three strings. Because the rank is text, sorting by it compares
 * characters, so "10" comes before "9".
 */
package com.evrevia.android.model;

/**
 * 积分排行榜中的一行：积分、用户名、名次（都是文字，直接显示）。
 */
public class RanKingInfo {
	private String mIntegral;
	private String mUsername;
	private String mRanking;

	public String getmIntegral() {
		return mIntegral;
	}

	public void setmIntegral(String mIntegral) {
		this.mIntegral = mIntegral;
	}

	public String getmUsername() {
		return mUsername;
	}

	public void setmUsername(String mUsername) {
		this.mUsername = mUsername;
	}

	public String getmRanking() {
		return mRanking;
	}

	public void setmRanking(String mRanking) {
		this.mRanking = mRanking;
	}
}
