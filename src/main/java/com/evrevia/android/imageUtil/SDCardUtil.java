/*
 * Reports whether external storage is mounted by comparing the platform storage state string.
 */
package com.evrevia.android.imageUtil;

import android.os.Environment;

/**
 * 
 * sd卡操作
 * 
 */
public class SDCardUtil {


	
	/**
	 * 检查SD卡是否存在
	 * @return
	 */
	public static boolean isSDCardHas() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	
}
