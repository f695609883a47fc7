/*
 * Null-or-empty check, and cutting a string at its first separator.
 */
package com.vellenia.immeet.common;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 取分隔符之前的部分, 如"昨天 12:30"取"昨天"; 没有分隔符时原样返回 */
	public static String formatString(String str, String separator) {
		int index = str.indexOf(separator);
		return index < 0 ? str : str.substring(0, index);
	}
}
