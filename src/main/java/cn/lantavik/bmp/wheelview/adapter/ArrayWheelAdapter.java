/*
 * Wraps an array for WheelView: the count is the array length and each item's text comes from
 * String.valueOf, so a null element is drawn as the text null.
 */
package cn.lantavik.bmp.wheelview.adapter;

import android.content.Context;

/**
 * 滚轮的数据：一个数组，每项显示为文字
 */
public class ArrayWheelAdapter<T> {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		return String.valueOf(items[index]);
	}
}
