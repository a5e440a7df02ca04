/*
 * Draws a vertical picker of adapter texts with the selected index on the middle row between two
 * gray lines, and lets touch change it. Dragging adds up a pixel offset that moves the selection
 * one item each time it passes half a row. Releasing snaps the offset back to zero through
 * setCurrentItem, and a release close to where the finger went down selects the tapped row
 * instead.
 */
package cn.lantavik.bmp.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.lantavik.bmp.wheelview.adapter.ArrayWheelAdapter;

/**
 * 滚轮：上下拖动或点击上下的项选择，中间一项为当前项
 */
public class WheelView extends View {
	/** 显示的项数 */
	private static final int VISIBLE_ITEMS = 5;
	private ArrayWheelAdapter<?> mAdapter;
	private int mCurrentItem;
	/** 拖动中的偏移 */
	private float mOffset;
	private float mDownY, mLastY;
	private int mItemHeight;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mItemHeight = (int) (40 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(18 * density);
		mPaint.setStrokeWidth(1);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		mAdapter = adapter;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		// With no adapter or an empty one, count-1 is -1, and the outer max keeps the index at 0.
		mCurrentItem = Math.max(0, Math.min(index, count - 1));
		mOffset = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default height is five 40dp rows, e.g. 200px at density 1.0, unless the parent's
		// spec forces or caps it.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		// 当前项上下的分隔线
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(0, center - mItemHeight / 2f, getWidth(), center - mItemHeight / 2f, mPaint);
		canvas.drawLine(0, center + mItemHeight / 2f, getWidth(), center + mItemHeight / 2f, mPaint);
		if (mAdapter == null) {
			return;
		}
		// Runs from -3 to 3, one row past each visible edge, so a row sliding in during a drag is
		// already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = mCurrentItem + i;
			if (index < 0 || index >= mAdapter.getItemsCount()) {
				continue;
			}
			mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Subtracting half of descent plus ascent centers the glyphs vertically on the row's
			// middle line.
			float y = center + i * mItemHeight + mOffset - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(mAdapter.getItemText(index).toString(), getWidth() / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null) {
			return false;
		}
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			mOffset += y - mLastY;
			mLastY = y;
			// 拖过半项时换到上一项或下一项
			while (mOffset > mItemHeight / 2f && mCurrentItem > 0) {
				mCurrentItem--;
				mOffset -= mItemHeight;
			}
			while (mOffset < -mItemHeight / 2f && mCurrentItem < mAdapter.getItemsCount() - 1) {
				mCurrentItem++;
				mOffset += mItemHeight;
			}
			// At the first or last item the loops cannot shift, so the leftover offset is held
			// within half a row either way.
			mOffset = Math.max(-mItemHeight / 2f, Math.min(mOffset, mItemHeight / 2f));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Tap example: with 40px rows and a 200px view, a release at y=180 gives
			// round(80/40)=2 rows below the current one, and setCurrentItem clamps that to the
			// item range.
			if (Math.abs(y - mDownY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				// 点击：选中点到的那一项
				setCurrentItem(mCurrentItem + Math.round((y - getHeight() / 2f) / mItemHeight));
			} else {
				setCurrentItem(mCurrentItem);
			}
			break;
		}
		return true;
	}
}
