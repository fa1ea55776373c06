/*
 * Converts dp to pixels and back for a given density, rounding to the nearest int.
 */
package com.nineoldandroids.util;

public class DimensUtil {
    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     * 
     * @param dipValue
     * @param scale
     *            （DisplayMetrics类中属性density）
     */
    public static int convertDIP2PX(float scale, int dipValue) {
        int sign = (dipValue >= 0 ? 1 : -1);
        // Adding 0.5 with the value's sign before the int cast rounds half away from zero: scale
        // 1.5 and dip 3 give 5.0, so 5, and dip -3 gives -5.
        return (int) (sign * 0.5f + dipValue * scale);
    }

    /**
     * 将px值转换为dip或dp值，保证尺寸大小不变
     * 
     * @param pxValue
     * @param scale
     *            （DisplayMetrics类中属性density）
     */
    public static int convertPX2DIP(float scale, int pxValue) {
        int sign = (pxValue >= 0 ? 1 : -1);
        return (int) (sign * 0.5f + pxValue / scale);
    }
}
