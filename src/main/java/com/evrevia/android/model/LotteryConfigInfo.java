/*
 * Holds the lottery settings: an int box limit, a long cost per draw and a list of prizes, each
 * with a name and an int value.
 */
package com.evrevia.android.model;

import java.util.List;

/**
 * 刮奖配置：宝箱最多券数、每次消耗的积分和可获得的奖励。
 */
public class LotteryConfigInfo {
	private int boxNum;
	/**
	 * A long, so a large cost does not overflow an int.
	 */
	private long spendOnce;
	private List<PrizeInfo> prizeInfos;

	public int getBoxNum() {
		return boxNum;
	}

	public void setBoxNum(int boxNum) {
		this.boxNum = boxNum;
	}

	public long getSpendOnce() {
		return spendOnce;
	}

	public void setSpendOnce(long spendOnce) {
		this.spendOnce = spendOnce;
	}

	public List<PrizeInfo> getPrizeInfos() {
		return prizeInfos;
	}

	public void setPrizeInfos(List<PrizeInfo> prizeInfos) {
		this.prizeInfos = prizeInfos;
	}

	/**
	 * 一种奖励：名称和价值。
	 */
	public static class PrizeInfo {
		private String name;
		/**
		 * Set only by the constructor and has no getter, so only the name can be read.
		 */
		private int value;

		public PrizeInfo(String name, int value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}
	}
}
