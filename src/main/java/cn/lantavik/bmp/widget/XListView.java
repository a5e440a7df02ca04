/*
 * Extends ListView with a pull-down header and a load-more footer driven from its own touch
 * handling. While the first row is showing, downward drags grow the header at 1/1.8 of finger
 * travel; releasing past 60dp starts a refresh and notifies the listener, and anything shorter
 * collapses it. Upward drags at the last row add up in mFooterPull, and releasing past 50px, or
 * tapping the footer, starts loading more when enabled. Callers end each phase with stopRefresh or
 * stopLoadMore.
 */
package cn.lantavik.bmp.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lantavik.bmp.R;

/**
 * 下拉刷新、上拉加载更多的列表
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/** 拉动距离的阻尼 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过此距离时加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	private Handler.Callback mScrollToBottomListener;

	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint, mHeaderTime;
	private View mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private View mFooterView;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;
	/**
	 * -1 marks that no gesture position is recorded; onTouchEvent seeds it from the first event it
	 * sees.
	 */
	private float mLastY = -1;
	/**
	 * Upward travel in raw pixels gathered while the last row is visible; reset on each down.
	 */
	private int mFooterPull;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// The header starts collapsed; only its content view's height changes while the header row
		// itself stays in the list.
		setHeaderHeight(0);
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(android.widget.ListAdapter adapter) {
		// 尾部在设置数据前加入，保证只加一次
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
			// Visibility follows the current load flag, so setPullLoadEnable may be called before
			// or after setAdapter.
			mFooterView.setVisibility(mEnablePullLoad ? VISIBLE : GONE);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		setHeaderHeight(0);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		mHeaderArrow.setVisibility(VISIBLE);
		mHeaderProgress.setVisibility(GONE);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterProgress.setVisibility(GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	/** 上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/** 滚动到最后一行时回调 */
	public void setOnScrollToBottomLister(Handler.Callback callback) {
		mScrollToBottomListener = callback;
	}

	/** 滚动到底部 */
	public void toBottom() {
		setSelection(getCount() - 1);
	}

	/**
	 * Negative heights become zero, so an upward drag can shrink the header only until it
	 * disappears.
	 */
	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	/** 下拉时头部的高度和提示 */
	private void updateHeaderHeight(float delta) {
		// Example: header at 30px and the finger moves 36px down, so delta is 36/1.8=20 and the
		// new height 50px; at density 2 the threshold is 120px, so the hint stays normal.
		int height = (int) (getHeaderHeight() + delta);
		setHeaderHeight(height);
		if (!mPullRefreshing) {
			mHeaderHint.setText(height > refreshHeight() ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		// Keeps the header row at the top of the list while it is resized.
		setSelection(0);
	}

	/** 下拉超过此高度松开即刷新 */
	private int refreshHeight() {
		return (int) (60 * getResources().getDisplayMetrics().density);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderHeight(refreshHeight());
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		mHeaderArrow.setVisibility(GONE);
		mHeaderProgress.setVisibility(VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(VISIBLE);
		mFooterHint.setText(R.string.xlistview_header_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header moves only while row 0 is visible and the drag is downward or the header
			// is already open, in which case upward moves shrink it; returning true keeps the list
			// from scrolling at the same time.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				return true;
			}
			// deltaY is negative when moving up, so subtracting it adds the upward distance.
			if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				mFooterPull -= deltaY;
			}
			break;
		// Covers ACTION_UP and ACTION_CANCEL, and also any other action code such as a second
		// pointer, which all end the gesture the same way.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && mEnablePullRefresh && !mPullRefreshing) {
				if (getHeaderHeight() > refreshHeight()) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			// startLoadMore checks the enable flag and a load already running itself, so repeated
			// releases do not start a second load.
			if (mFooterPull > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires whenever the last adapter row, header and footer views included, is on screen, so
		// it can fire on many scroll callbacks in a row.
		if (mScrollToBottomListener != null && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount == totalItemCount) {
			mScrollToBottomListener.handleMessage(Message.obtain());
		}
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
