/*
 * Hosts a swipeable pager of feed pages with tab headers, a sliding underline under the selected
 * tab, and a floating "rob" button that slides up when a new-member broadcast arrives.
 * onCreateView binds the views, sizes the underline from the screen width, builds the page list
 * and adapter, then registers a receiver on the host activity; onDestroy unregisters it and
 * cancels the timer. A new-member broadcast shows the button unless that page is already current,
 * and a five-second Timer then hides it on the UI thread. The flags mIsRobMember and mIsDismiss
 * stop show and hide animations from starting twice. An unread-count broadcast toggles a dot based
 * on a DAO count.
 */
package cn.lantavik.bmp.ui.dynamic.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.common.AnimationListenerImpl;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.BmpPrefUtil;
import cn.lantavik.bmp.dao2.NewDynamicDao;
import cn.lantavik.bmp.ui.NavigationConfig;
import cn.lantavik.bmp.ui.dynamic.adapter.DynamicFragmentAdapter;
import cn.lantavik.bmp.ui.fragment.BaseFragment;
import cn.lantavik.bmp.utils.CommonUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@NavigationConfig(isShow = true, showLeft = false,titleId = R.string.main_title)
public class DynamicFragmentMain extends BaseFragment {
	private Timer mTimer;
	private TextView mTvNewMember;
	private ImageView mTvAllPoint;
	private TextView mTvAllDynamic;
	private TextView mTvRealName;
	private TextView mTvExpireDynamic;
	private ImageView iv_rob;
	private LinearLayout mLlNewMember;
	private RelativeLayout mRlAllDynamic;
	private LinearLayout mLlRealName;
	private LinearLayout mLlExpireDynamic;
	/**
	 * New members fragment
	 */
	private DynamicNewFrament mNewMemberFg;
	/**
	 * All Dynamic fragment
	 */
	private DynamicAllFrament mAllDynamicFg;
	/**
	 * Certified members fragment
	 */
	private DynamicRealFrament mRealNameFg;
	/**
	 * Expired dynamic fragment
	 */
	private DynamicExpireFrament mExpireDynamicFg;
	/**
	 * slide animation
	 */
	private ImageView mTabLineIv;
	/**
	 * Fragment Pagging ViewPager
	 */
	private ViewPager mPageVp;
	/**
	 * fragment adapter
	 */
	private DynamicFragmentAdapter mFragmentAdapter;
	/**
	 * Fragment list
	 */
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();

	/**
	 * currentIndex
	 */
	private int currentIndex;
	/**
	 * screen width
	 */
	private int screenWidth;
	/**
	 * width of the tab line
	 */
	private int leftStartMargin;
	/**
	 * count of tab
	 */
	private int tabCount = 3;
	/**
	 * is new member
	 */
	private boolean mIsRobMember;
	/**
	 * True only while the hide animation runs, so goneRobButtion cannot start a second one; it is
	 * reset when that animation ends.
	 */
	private boolean mIsDismiss;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: findById must run first because initTabLineWidth reads mTabLineIv's
		// layout params and init uses mPageVp, and the receiver is registered last so broadcasts
		// find every field set.
		View view = inflater.inflate(R.layout.activity_dynamic, container, false);
		findById(view);
		initTabLineWidth();
		init();
		registerReceiver();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		setCourseFgUserVisibleHint(true);
	}

	@Override
	public void onStop() {
		super.onStop();
		setCourseFgUserVisibleHint(false);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		setCourseFgUserVisibleHint(!hidden);
	}

	private void setCourseFgUserVisibleHint(boolean isVisibleToUser) {
	}

	/**
	 * Maps the pager's current index back to mFragmentList, so init must already have filled the
	 * list or get() throws.
	 */
	private Fragment getViewPagerCurrentItem() {
		int currentIndex = mPageVp.getCurrentItem();
		Fragment currentFg = mFragmentList.get(currentIndex);
		return currentFg;
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The button only jumps to the new-member page, so it is not shown while that page is
			// already current.
			if (action.equals("cn.lantavik.bmp.ACTION_NEW_MEMBER_NOTIFICATION")) {
				if (DynamicFragmentMain.this.getViewPagerCurrentItem() != mNewMemberFg) {
					showRobButton();
				}
			} else if (action.equals("cn.lantavik.bmp.ACTION_EVENT_UNREAD_COUNT_UPDATE")) {
				showUnReadEventMark();
			}
		}
	};

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.lantavik.bmp.ACTION_NEW_MEMBER_NOTIFICATION");
		filter.addAction("cn.lantavik.bmp.ACTION_EVENT_UNREAD_COUNT_UPDATE");
		// Registered on the host activity rather than the fragment, so it must be unregistered on
		// the same activity in onDestroy.
		getActivity().registerReceiver(receiver, filter);
	}

	/**
	 * Unread event dot display
	 */
	private void showUnReadEventMark() {
		// Counts unread items for the logged-in user; any positive count shows the dot, and
		// INVISIBLE keeps its layout space so the tab does not shift.
		long count = NewDynamicDao.getInstance(BMPAppManager.getContext()).getAllUnReadCount(BMPAppManager.getLoginId());
		if (count > 0) {
			mTvAllPoint.setVisibility(View.VISIBLE);
		} else {
			mTvAllPoint.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		// 取消自动隐藏抢按钮的计时
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * Bind views and click tab to switch page
	 */
	private void findById(View view) {
		mLlNewMember = (LinearLayout) view.findViewById(R.id.ll_tab_1);
		mRlAllDynamic = (RelativeLayout) view.findViewById(R.id.rl_tab_2);
		mLlRealName = (LinearLayout) view.findViewById(R.id.ll_tab_3);
		mLlExpireDynamic = (LinearLayout) view.findViewById(R.id.ll_tab_4);

		mTvNewMember = (TextView) view.findViewById(R.id.tv_tab_1);
		mTvAllDynamic = (TextView) view.findViewById(R.id.tv_tab_2);
		mTvRealName = (TextView) view.findViewById(R.id.tv_tab_3);
		mTvExpireDynamic = (TextView) view.findViewById(R.id.tv_tab_4);
		mTvAllPoint = (ImageView) view.findViewById(R.id.tv_all_point);
		iv_rob = (ImageView) view.findViewById(R.id.iv_rob);
		iv_rob.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                MobclickAgent.onEvent(BMPAppManager.getContext(), "robNew");
				// Switching to page 0 fires onPageSelected(0), which also slides the button away.
				mPageVp.setCurrentItem(0, true);
			}
		});

		mTabLineIv = (ImageView) view.findViewById(R.id.id_tab_line_iv);
		mPageVp = (ViewPager) view.findViewById(R.id.id_page_vp);
		// Keeps up to three pages on each side alive, so every page in the list stays created
		// while switching tabs.
		mPageVp.setOffscreenPageLimit(3);

		// Header clicks map in order to pager indices 0 to 3; the smooth scroll drives
		// onPageScrolled, so the underline animates as with a swipe.
		mLlNewMember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPageVp.setCurrentItem(0, true);
			}
		});

		mRlAllDynamic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPageVp.setCurrentItem(1, true);
			}
		});

		mLlRealName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPageVp.setCurrentItem(2, true);
			}
		});

		mLlExpireDynamic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPageVp.setCurrentItem(3, true);
			}
		});
	}

	private void init() {
		mNewMemberFg = new DynamicNewFrament();
		mAllDynamicFg = new DynamicAllFrament();
		mRealNameFg = new DynamicRealFrament();
		mExpireDynamicFg = new DynamicExpireFrament();

		// List order defines page indices (0 new members, 1 all, 2 real name), which the tab
		// clicks, the receiver check and onPageSelected rely on.
		mFragmentList.add(mNewMemberFg);
		mFragmentList.add(mAllDynamicFg);
		mFragmentList.add(mRealNameFg);

		mFragmentAdapter = new DynamicFragmentAdapter(getChildFragmentManager(), mFragmentList);
		mPageVp.setAdapter(mFragmentAdapter);

		mPageVp.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				// The listener is removed first so that later layouts do not keep forcing the
				// pager back to the default page.
				mPageVp.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// set default fragment
				mPageVp.setCurrentItem(1);
			}
		});

		mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// track animation
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();

				// (Screen width / page count / 2 - animation width) to middle of tab
				int tabWidth = (int) (screenWidth * 1.0 / tabCount);
				// Example with a 1080 px screen: tabWidth 360, underline 216, centring offset
				// (360-216)/2 = 72; dragging from page 0 with offset 0.5 gives 180 + 0 + 72 = 252,
				// and dragging back from page 1 (position 0, offset 0.5) gives -180 + 360 + 72 =
				// 252, the same point.
				int leftMarginToLeft = (int) (tabWidth * positionOffset + currentIndex * tabWidth + (tabWidth - leftStartMargin) / 2);
				int leftMarginToRight = (int) (-(1 - positionOffset) * tabWidth + currentIndex * tabWidth + (tabWidth - leftStartMargin) / 2);

				// 1.to the right, 2.to the left
				if (currentIndex == 0 && position == 0) {
					lp.leftMargin = leftMarginToLeft;
				} else if (currentIndex == 1 && position == 0) {// 1->0
					lp.leftMargin = leftMarginToRight;
				} else if (currentIndex == 1 && position == 1) { // 1->2
					lp.leftMargin = leftMarginToLeft;
				} else if (currentIndex == 2 && position == 1) {// 2->1
					lp.leftMargin = leftMarginToRight;
				}
				mTabLineIv.setLayoutParams(lp);
			}

			@Override
			public void onPageSelected(int position) {
				// All headers go black first, then the new-member tab is recoloured: black when
				// selected, orange on other pages while a new-member alert is pending.
				resetTextView();
				if (position == 0) {//new members
					// hide rob button when the new members tab is shown
                    goneRobButtion();
					mTvNewMember.setTextColor(Color.parseColor("#ff000000"));
                    MobclickAgent.onEvent(BMPAppManager.getContext(), "DynamicNewFrament");
				} else {
					if (position == 2) {//Real name
				        MobclickAgent.onEvent(BMPAppManager.getContext(), "DynamicRealFrament");
					}
					if (mIsRobMember) {
						mTvNewMember.setTextColor(getResources().getColor(R.color.col_fd6d30));
					}
				}
				// Updated last so that the next drag measures from this page.
				currentIndex = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * initialize slide animation width
	 */
	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
        // The divisor is 2*tabCount-1, so with 3 tabs and a 1080 px screen the width is
        // (int)(216.0 + 0.4) = 216 px; the 0.4 only lifts values just under a whole number.
        leftStartMargin = (int) ((screenWidth * 1.0 / (tabCount * 2 - 1)) + 0.4);
		lp.width = leftStartMargin;
		mTabLineIv.setLayoutParams(lp);
	}

	/**
	 * reset color
	 */
	private void resetTextView() {
		mTvNewMember.setTextColor(Color.parseColor("#ff000000"));
		mTvAllDynamic.setTextColor(Color.parseColor("#ff000000"));
		mTvRealName.setTextColor(Color.parseColor("#ff000000"));
		mTvExpireDynamic.setTextColor(Color.parseColor("#ff000000"));
	}

	/**
	 * hide rob member tip
	 */
	private void goneRobButtion() {
		if (mIsRobMember && !mIsDismiss) {
			mIsDismiss = true;
			// The offset parentHeight - top moves the button from its spot to the parent's bottom
			// edge; with top 1500 and parent height 1600 it slides 100 px down.
			int top = iv_rob.getTop();
			int parentHeight = ((View) iv_rob.getParent()).getHeight();
			TranslateAnimation translateAnima = new TranslateAnimation(0f, 0f, 0, parentHeight - top);
			translateAnima.setDuration(300);
			translateAnima.setAnimationListener(new AnimationListenerImpl() {
				public void onAnimationEnd(Animation animation) {
					// Clearing both flags only after the animation ends lets a later broadcast
					// show the button again.
					iv_rob.setVisibility(View.INVISIBLE);
					mIsRobMember = false;
					mIsDismiss = false;
				}

			});
			iv_rob.startAnimation(translateAnima);
		}
	}

	private void showRobButton() {
		// Restarted on every broadcast, even while the button is up, so repeated notifications
		// push back the auto-hide.
		waitHideRobButtion();
		if (!mIsRobMember) {
			mTvNewMember.setTextColor(getResources().getColor(R.color.col_fd6d30));
			// Set before the animation starts so a second broadcast during the slide-in does not
			// start another one.
			mIsRobMember = true;
			int top = iv_rob.getTop();
			int parentHeight = ((View) iv_rob.getParent()).getHeight();
			// Mirror of the hide animation: it starts parentHeight - top below its place and
			// slides up to rest over 500 ms.
			TranslateAnimation translateAnima = new TranslateAnimation(0f, 0f, parentHeight - top, 0);
			translateAnima.setDuration(500);
			translateAnima.setAnimationListener(new AnimationListenerImpl() {
				public void onAnimationEnd(Animation animation) {
					iv_rob.setVisibility(View.VISIBLE);
					// Run after the slide ends so that getLocationOnScreen in the guide measures
					// the button's resting position.
					createGuideUI();
				}

			});
			iv_rob.startAnimation(translateAnima);
		}
	}

	/**
	 * new member guide ui
	 */
	private void createGuideUI() {
		// The flag is cleared before the dialog shows, so the guide appears at most once per
		// stored preference; if the fragment is not visible the flag stays true and a later show
		// tries again.
		boolean isFrist = BmpPrefUtil.getBoolean("frist_dynamic_rob_new", true);
		if (isFrist && isVisible()) {
			BmpPrefUtil.putBoolean("frist_dynamic_rob_new", false);
			View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_dynamic_new_guide, null);
			final Dialog dialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
			dialog.setContentView(contentView);
			dialog.show();
			View iView = contentView.findViewById(R.id.iv_guide_3);
			//get screen height
			Display display = getActivity().getWindowManager().getDefaultDisplay();
            int height = display.getHeight();
			int[] location = new int[2];
            iv_rob.getLocationOnScreen(location);
            // Bottom padding lines the guide image up with the button: screen height minus the
            // button's top and height, less 11 dp; e.g. 1920 - 1700 - 120 - 33 = 67 px when 11 dp
            // converts to 33 px.
            int bottom = height - location[1] - iv_rob.getHeight() - CommonUtils.dip2px(getActivity(), 11f);
            iView.setPadding(0, 0, iView.getPaddingRight(), bottom);
			View knowView = contentView.findViewById(R.id.iv_guide_know);
			knowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		}
	}

	/**
	 * 5s auto hide rob button
	 */
	private void waitHideRobButtion() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Activity activity = getActivity();
				// fragment may have been detached while waiting
				if (activity == null) {
					return;
				}
				// TimerTask runs on the Timer's own thread, so view changes are posted to the UI
				// thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						goneRobButtion();
						mTvNewMember.setTextColor(Color.parseColor("#fd6d30"));
					}
				});
			}
		};
		if (mTimer != null) {
			// Cancelling leaves at most one pending hide; a cancelled Timer cannot schedule again,
			// so a new one is created each time.
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(task, 5000);
	}

}
