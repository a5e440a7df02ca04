/*
 * Click callback for a view inside a list row, passing along the row position.
 */
package cn.lantavik.bmp.common;

import android.view.View;

/**
 * 列表行内控件的点击回调，带行号
 */
public interface OnMyClickListener {
	void onClick(View v, int position);
}
