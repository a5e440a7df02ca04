/*
 * Builds a popup menu from a vertical LinearLayout inside a PopupWindow, one inflated row for each
 * addView call. The text and divider colour setters only affect rows added after them, because
 * addView reads those fields as it builds each row. Both show methods hide the divider of the last
 * row before displaying the window, below an anchor or at the bottom-left of a parent, so at least
 * one row must exist first. By default the window closes on an outside touch and takes focus,
 * while setOutsideTouchNotCancle makes it full-screen, transparent and unfocusable.
 */
package cn.lantavik.bmp.ui.chatting.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lantavik.bmp.R;

public class RightTopPopwindow {
	private Context context;
	private PopupWindow innerPopupWindow;
	/**
	 * The text view of the most recently added row; it is null until the first addView, so
	 * setPaddingLeft must come after that.
	 */
	private TextView itemNameTex;
	private LinearLayout popContent;
	/**
	 * 0 means "not set" for both colours, so a colour value of 0 cannot be chosen.
	 */
	private int itemTextcolor = 0;
	private int itemlineColor = 0;
	private int paddingLeft = 0;

	/**
	 * 
	 * @param context
	 *            当前activity上下文
	 * @param popWidth
	 *            窗口的宽度
	 */

	public RightTopPopwindow(Context context, int popWidth) {
		this.context = context;
		innerPopupWindow = new PopupWindow(this.context);

		// Height wraps the rows, while the width is fixed to popWidth pixels.
		innerPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		innerPopupWindow.setWidth(popWidth);

		// 加载popupwindow页面
		popContent = new LinearLayout(context);
		popContent.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams pramas = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pramas.gravity = Gravity.CENTER;
		popContent.setLayoutParams(pramas);
		popContent.setGravity(Gravity.CENTER);

		// 设置popup窗口的内容
		innerPopupWindow.setContentView(popContent);

		// 点击popupwindow外边，窗口消失
		innerPopupWindow.setOutsideTouchable(true);
		// 设置popupwindow可聚焦
		innerPopupWindow.setFocusable(true);

	}

	/**
	 * @function 设置popupwindow背景色，为空时使用半透明背景
	 * @param backGroundDrawable
	 */
	public void setBackGround(Drawable backGroundDrawable) {
		if (backGroundDrawable != null) {
			innerPopupWindow.setBackgroundDrawable(backGroundDrawable);
		} else {
			// A null drawable falls back to a fixed translucent colour rather than clearing the
			// background.
			innerPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33333333")));
		}
	}

	/**
	 * @function 设置item的文字的颜色
	 * @param itemTextcolor
	 */
	public void setItemTextColor(int itemTextcolor) {
		this.itemTextcolor = itemTextcolor;
	}

	/**
	 * @function 设置item分割线的颜色，设置后everyItem的图标都隐藏
	 * @param itemlineColor
	 */
	public void setItemlineColor(int itemlineColor) {
		this.itemlineColor = itemlineColor;
	}

	/**
	 * @function 设置popupwindow内容的padding，右边距取left，下边距固定为60dp
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */

	public void setPaddingLeft(int left, int top, int right, int bottom) {

		Log.e("PopWIndow", "setPaddingLeft(left:"+left+",top:"+top+",right:"+right+",bottom:"+bottom+")");
		// The cast relies on the LinearLayout params set in the constructor; the content switches
		// to full height, wrap width and bottom alignment.
		LayoutParams pramas = (LinearLayout.LayoutParams) popContent
				.getLayoutParams();
		pramas.height = LayoutParams.MATCH_PARENT;
		pramas.width = LayoutParams.WRAP_CONTENT;
		popContent.setGravity(Gravity.BOTTOM);
		// Only the last-added row's text is recentred.
		itemNameTex.setGravity(Gravity.CENTER);
		popContent.setLayoutParams(pramas);
		float scale = context.getResources().getDisplayMetrics().density;
		// The bottom padding is 60dp in pixels; at a density of 2.0 that gives 120.
		popContent.setPadding(left, top, left, (int) (scale * 60));
	}

	/**
	 * @function 设置窗口外部点击不取消
	 */
	public void setOutsideTouchNotCancle() {
		// Covers the whole screen with a fully transparent background, so touches outside the rows
		// still land in the window.
		innerPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		innerPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
		innerPopupWindow.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#00000000")));
		innerPopupWindow.setOutsideTouchable(false);
		innerPopupWindow.setFocusable(false);
	}

	/**
	 * 
	 * @param itemIconId
	 *            popup窗口条目的图标
	 * @param itemName
	 *            popup窗口条目的名字
	 * @return 当前条目的view，点击事件添加到该view，推荐为条目view添加onclicklistener
	 */
	public View addView(int itemIconId, String itemName) {
		// 加载每个页面
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.main_pop_item, null);
		// Inflated with a null parent, so the row gets its layout params from popContent when
		// added.
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);

		// 子选项图标
		ImageView itemIconIma = (ImageView) contentView
				.findViewById(R.id.pop_item_icon);
		itemIconIma.setBackgroundResource(itemIconId);

		// 子选项名
		itemNameTex = (TextView) contentView.findViewById(R.id.pop_item_name);
		View contentV = contentView.findViewById(R.id.contentView);
		// A custom text colour also brings left alignment, 20 px side padding, 15sp text and a
		// pressed/normal background, and makes contentV clickable.
		if (itemTextcolor != 0) {
			itemNameTex.setGravity(Gravity.LEFT);
			itemNameTex.setPadding(20, 0, 20, 0);
			//此处改变弹出层的字体大小
			itemNameTex.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);// 设置字体大小
			itemNameTex.setTextColor(itemTextcolor);
			StateListDrawable listDrawable = new StateListDrawable();
			listDrawable.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(Color.parseColor("#e1e1e1")));
			listDrawable.addState(new int[] {}, new ColorDrawable(Color
					.parseColor("#fafafa")));
			contentV.setClickable(true);
			contentV.setBackgroundDrawable(listDrawable);
		}
		itemNameTex.setText(itemName);

		ImageView bottomLine = (ImageView) contentView
				.findViewById(R.id.bottomLine);
		// A divider colour also hides the row's icon and sets 5 px side padding.
		if (itemlineColor != 0) {
			itemIconIma.setVisibility(View.GONE);
			contentView.setPadding(5, 0, 5, 0);
			bottomLine.setBackgroundColor(itemlineColor);
		}
		popContent.addView(contentView);

		// Returns the inner contentView area, not the inflated root; click listeners belong on
		// this view.
		return contentV;

	}

	/**
	 * 隐藏最后一个条目的分割线，并在v下方显示窗口
	 * @param v
	 */
	public PopupWindow showPopWindow(View v, int Xoffset, int Yoffset) {
		// Assumes the last row's root is a LinearLayout whose last child is the divider; with no
		// rows getChildAt(-1) returns null and this throws.
		LinearLayout lyContent = (LinearLayout) popContent
				.getChildAt((popContent.getChildCount() - 1));
		lyContent.getChildAt((lyContent.getChildCount() - 1))
				.setVisibility(View.GONE);
		innerPopupWindow.showAsDropDown(v, Xoffset, Yoffset);// 控制popupwindow显示的位置
		return innerPopupWindow;
	}
	
	

	public PopupWindow showAtLocation(View v, int Xoffset, int Yoffset) {
		LinearLayout lyContent = (LinearLayout) popContent
				.getChildAt((popContent.getChildCount() - 1));
		lyContent.getChildAt((lyContent.getChildCount() - 1))
				.setVisibility(View.GONE);
		// Offsets are measured from the bottom-left of the window that holds v.
		innerPopupWindow.showAtLocation(v, Gravity.LEFT | Gravity.BOTTOM, Xoffset, Yoffset);// 显示在左下角
		return innerPopupWindow;
	}

	/**
	 * 
	 * @function 窗口不可见
	 */
	public void disMissPopWindow() {
		// Does nothing when the window is not showing.
		if (innerPopupWindow.isShowing()) {
			innerPopupWindow.dismiss();
		}
	}
}
