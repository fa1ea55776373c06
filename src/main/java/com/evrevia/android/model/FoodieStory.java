/*
 * Holds one record with text, an image URI, an id, a rank and a food name. id has only a setter,
 * so it cannot be read back.
 */
package com.evrevia.android.model;

/**
 * 吃货故事 / 表情 / 商品分类中的一条记录。
 */
public class FoodieStory {
	private String foodieStr;
	private String imgUri;
	private String id;
	/**
	 * An int that is 0 until setRank is called.
	 */
	private int rank;
	private String food_name;

	public String getFoodieStr() {
		return foodieStr;
	}

	public void setFoodieStr(String foodieStr) {
		this.foodieStr = foodieStr;
	}

	public String getImgUri() {
		return imgUri;
	}

	public void setImgUri(String imgUri) {
		this.imgUri = imgUri;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getFood_name() {
		return food_name;
	}

	public void setFood_name(String food_name) {
		this.food_name = food_name;
	}
}
