/*
 * Thin wrapper that converts a screen pixel position to a map GeoPoint through the given
 * Projection's fromPixels.
 */
package com.evrevia.android.util;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

/**
 * 屏幕坐标与地图坐标的转换。
 */
public class DisplayUtils {
	/**
	 * 屏幕像素坐标 (x, y) 转为地图上的经纬度点
	 */
	public static GeoPoint jwBypx(Projection projection, int x, int y) {
		return projection.fromPixels(x, y);
	}
}
