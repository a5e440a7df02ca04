/*
 * Builds a full-width popup whose content is one inflated row per string, stacked vertically in
 * the given order. Tapping a row reports the layout, the row view and its index to the listener
 * when one is set, and then dismisses the popup.
 */
package cn.lantavik.bmp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.common.OnMyItemClickListener;

/**
 * 底部弹出的选择框，每项一行，点击后关闭
 */
public class BottomSelectPopupWindow extends PopupWindow {
	private OnMyItemClickListener mListener;

	public BottomSelectPopupWindow(Context context, String[] items) {
		super(context);
		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < items.length; i++) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.bottom_selecte_item, layout, false);
			((TextView) itemView.findViewById(R.id.tv_item)).setText(items[i]);
			// A final copy of the loop index gives each anonymous listener its own position
			// instead of the loop variable.
			final int position = i;
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemClick(layout, v, position);
					}
					dismiss();
				}
			});
			layout.addView(itemView);
		}
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 点击外部关闭
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setOnItemClickListener(OnMyItemClickListener listener) {
		mListener = listener;
	}
}
