/*
 * Checks that a string is non-null and non-empty; spaces count as content.
 */
package com.lantavik.common.lang;

/**
 * 字符串工具
 */
public class Strings {

    /**
     * 不为null且长度大于0（不去空格）
     */
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
