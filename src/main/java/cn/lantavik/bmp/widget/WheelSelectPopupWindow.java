/*
 * Wraps a WheelView in a full-width popup with cancel and OK actions. Cancel only dismisses; OK
 * first calls the caller's listener, which can read the selected index through getCurrentItem
 * while the wheel is still intact, and then dismisses.
 */
package cn.lantavik.bmp.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.wheelview.WheelView;
import cn.lantavik.bmp.wheelview.adapter.ArrayWheelAdapter;

/**
 * 底部弹出的滚轮选择框：取消、确定
 */
public class WheelSelectPopupWindow extends PopupWindow {
	private WheelView wv_select;

	public WheelSelectPopupWindow(Activity context, final View.OnClickListener okListener, ArrayWheelAdapter<String> adapter) {
		super(context);
		// Inflated without a parent, so the root's own layout width and height are ignored and the
		// popup's MATCH_PARENT and WRAP_CONTENT sizes apply.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_wheel_select, null);
		wv_select = (WheelView) view.findViewById(R.id.wv_select);
		wv_select.setViewAdapter(adapter);
		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okListener.onClick(v);
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public int getCurrentItem() {
		return wv_select.getCurrentItem();
	}

	/**
	 * WheelView clamps the index to the adapter's range, so an out-of-range value selects the
	 * first or last item.
	 */
	public void setCurrentItem(int index) {
		wv_select.setCurrentItem(index);
	}
}
