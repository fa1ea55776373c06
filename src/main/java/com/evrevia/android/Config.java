/*
 * Declares four shared string constants; the last is an absolute sdcard directory path ending in a
 * slash.
 */
package com.evrevia.android;

public class Config {
	public final static String STR_ADDRESS_MEMORY = "address_memory";
	
	public final static String SAVELOGININFOXML="hhjLogion";
	
	public final static String SAVEGOODSSHOPPINGCAR="goods_shopping_car";
	
	public final static String SAVEPHOTOURI="/mnt/sdcard/hhj/ImageCache/";
}
