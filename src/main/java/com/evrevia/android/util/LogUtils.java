/*
 * Builds log tags by putting a fixed prefix before a name and cutting the result to 23 characters.
 */
package com.evrevia.android.util;

/**
 * 日志工具。
 */
public class LogUtils {
	private static final String LOG_PREFIX = "evrevia_";
	/** Log 标签的最大长度 */
	private static final int MAX_LOG_TAG_LENGTH = 23;

	/**
	 * 生成日志标签：前缀加名称，超出最大长度的部分截掉
	 */
	public static String makeLogTag(String str) {
		String tag = LOG_PREFIX + str;
		// e.g. a 20-character name gives 8 + 20 = 28 characters, of which the first 23 are kept.
		return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
	}
}
