/*
 * Builds a dialog without a title that lists one inflated row per string, in order, on a dialog
 * background. A tap dismisses the dialog first and then passes the layout, the tapped row and its
 * index to the listener, so the listener always runs after the dialog is gone.
 */
package cn.lantavik.bmp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.common.OnMyItemClickListener;

/**
 * 选项对话框：点击一项后关闭并回调该项的序号
 */
public class SelecteDialog extends Dialog {
	private OnMyItemClickListener mListener;

	public SelecteDialog(Context context, String[] items) {
		super(context, R.style.DialogNoTitleStyle);
		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(R.drawable.dialog_bg);
		for (int i = 0; i < items.length; i++) {
			// A final copy of the loop index gives each row's listener its own position.
			final int position = i;
			View item = LayoutInflater.from(context).inflate(R.layout.selecte_dialog_item, layout, false);
			((TextView) item.findViewById(R.id.tv_item)).setText(items[i]);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (mListener != null) {
						mListener.onItemClick(layout, v, position);
					}
				}
			});
			layout.addView(item);
		}
		setContentView(layout);
	}

	public void setOnItemClickListener(OnMyItemClickListener listener) {
		mListener = listener;
	}
}
