/*
 * Declares message lookup by key, optionally with a locale and an argument array, in four
 * overloads.
 */
package com.lantavik.common.message;

import java.util.Locale;

/**
 * 消息通用接口
 */
public interface MessageResource {

    String getMessage(String key);

    String getMessage(String key,Object[] arg);

    String getMessage(String key,Locale locale);

    String getMessage(String key,Locale locale,Object[] arg);

}
