/*
 * Holds a null-or-zero-length string test; whitespace counts as content.
 */
package cn.lantavik.bmp.utils;

/**
 * 常用工具
 */
public class Tools {
	/**
	 * 字符串是否为空（null或""）
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
