/*
 * Sorts Advertisement objects in ascending order of getOrder_list(); any argument that is not an
 * Advertisement makes the cast throw ClassCastException.
 */
package com.evrevia.android.comparator;

import com.evrevia.android.model.Advertisement;

import java.util.Comparator;

/**
 * 广告排序类
 */
public class Comparators implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		Advertisement info_one = ((Advertisement) o1);
		Advertisement info_two = ((Advertisement) o2);
		// Integer.compareTo returns 0 for equal values, so a stable sort keeps ties in their input
		// order.
		return Integer.valueOf(info_one.getOrder_list()).compareTo(Integer.valueOf(info_two.getOrder_list()));
	}
}
