/*
 * Returns a new empty ArrayList, so callers may add to it freely.
 */
package com.lantavik.common.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * List工具
 */
public class Lists {

    /**
     * 新建一个可修改的空List
     */
    public static <T> List<T> newList() {
        return new ArrayList<T>();
    }
}
