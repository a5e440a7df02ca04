/*
 * Picker option click callback with the parent, the clicked view and the position.
 */
package cn.lantavik.bmp.common;

import android.view.View;

/**
 * 选择框中选项的点击回调
 */
public interface OnMyItemClickListener {
	void onItemClick(View parent, View view, int position);
}
