/*
 * Inflates a bar layout into itself and keeps handles to its six parts: left icon, left text,
 * title, right text and two right icons. Each public method forwards one listener, image, text or
 * visibility value to exactly one of those parts, so the bar holds no state of its own beyond the
 * views.
 */
package cn.lantavik.bmp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lantavik.bmp.R;

/**
 * 顶部导航栏：左侧返回，中间标题，右侧按钮
 */
public class TopNavigation extends LinearLayout {
	private ImageView mLeftIcon;
	private TextView mLeftText;
	private ImageView mRightIcon;
	private ImageView mRightIcon2;
	private TextView mRightText;
	private TextView mTitle;

	public TopNavigation(Context context) {
		// Passing null attributes lets code-built and XML-built bars share one setup path.
		this(context, null);
	}

	public TopNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Attaching to this (true) makes the inflated views children of the bar, which is why the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.top_navigation, this, true);
		mLeftIcon = (ImageView) findViewById(R.id.nav_left_img);
		mLeftText = (TextView) findViewById(R.id.nav_left_tx);
		mRightIcon = (ImageView) findViewById(R.id.nav_right_img);
		mRightIcon2 = (ImageView) findViewById(R.id.nav_right_img_2);
		mRightText = (TextView) findViewById(R.id.nav_right_tx);
		mTitle = (TextView) findViewById(R.id.nav_tv_title);
	}

	public void setOnLeftIconClickListener(View.OnClickListener listener) {
		mLeftIcon.setOnClickListener(listener);
	}

	public void setOnLeftClickListener(View.OnClickListener listener) {
		mLeftText.setOnClickListener(listener);
	}

	public void setOnRightIconClickListener(View.OnClickListener listener) {
		mRightIcon.setOnClickListener(listener);
	}

	public void setOnRightIcon2ClickListener(View.OnClickListener listener) {
		mRightIcon2.setOnClickListener(listener);
	}

	public void setOnRightClickListener(View.OnClickListener listener) {
		mRightText.setOnClickListener(listener);
	}

	public void setLeftIcon(int resId) {
		mLeftIcon.setImageResource(resId);
	}

	public void setRightIcon(int resId) {
		mRightIcon.setImageResource(resId);
	}

	/**
	 * The int overload looks the value up as a string resource id; passing a plain number here
	 * instead of the String overload fails to find a resource.
	 */
	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setLeftText(String text) {
		mLeftText.setText(text);
	}

	public void setRightText(String text) {
		mRightText.setText(text);
	}

	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE; GONE also frees the part's space in the bar.
	 */
	public void setLeftIconVisibility(int visibility) {
		mLeftIcon.setVisibility(visibility);
	}

	public void setLeftVisibility(int visibility) {
		mLeftText.setVisibility(visibility);
	}

	public void setRightIconVisibility(int visibility) {
		mRightIcon.setVisibility(visibility);
	}

	public void setRightIcon2Visibility(int visibility) {
		mRightIcon2.setVisibility(visibility);
	}

	public void setRightVisibility(int visibility) {
		mRightText.setVisibility(visibility);
	}
}
