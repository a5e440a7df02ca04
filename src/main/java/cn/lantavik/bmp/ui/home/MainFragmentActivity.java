package cn.lantavik.bmp.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.BmpPrefUtil;
import cn.lantavik.bmp.dao2.NewDynamicDao;
import cn.lantavik.bmp.dao2.NewMsgDao;
import cn.lantavik.bmp.ui.BaseActivity;
import cn.lantavik.bmp.ui.dynamic.view.DynamicFragmentMain;
import cn.lantavik.bmp.ui.fragment.BaseFragment;
import cn.lantavik.bmp.ui.message.view.MessageFrament;
import cn.lantavik.bmp.ui.member.view.MemberFrament;
import cn.lantavik.bmp.ui.user.view.UserFrament;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：动态、消息、客户、我的四个标签页，底部显示未读数
 */
public class MainFragmentActivity extends BaseActivity implements View.OnClickListener {
	private List<BaseFragment> mFragments = new ArrayList<BaseFragment>();
	private View[] mTabs = new View[4];
	private TextView[] mTabMenus = new TextView[4];
	private static final int[] TAB_ICONS_CHECKED = {R.drawable.tab_dynamic_checked, R.drawable.tab_msg_checked,
			R.drawable.tab_member_checked, R.drawable.tab_setting_checked};
	private static final int[] TAB_ICONS = {R.drawable.tab_dynamic_unchecked, R.drawable.tab_msg_unchecked,
			R.drawable.tab_member_unchecked, R.drawable.tab_setting_unchecked};
	private int mCurrentIndex = -1;
	private TextView mark_event, mark_msg;
	private View update_p;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bmp_main);
		mTabs[0] = findViewById(R.id.tab_lay01);
		mTabs[1] = findViewById(R.id.tab_lay02);
		mTabs[2] = findViewById(R.id.tab_lay03);
		mTabs[3] = findViewById(R.id.tab_lay04);
		mTabMenus[0] = (TextView) findViewById(R.id.tab_menu01);
		mTabMenus[1] = (TextView) findViewById(R.id.tab_menu02);
		mTabMenus[2] = (TextView) findViewById(R.id.tab_menu03);
		mTabMenus[3] = (TextView) findViewById(R.id.tab_menu04);
		for (View tab : mTabs) {
			tab.setOnClickListener(this);
		}
		mark_event = (TextView) findViewById(R.id.mark_event);
		mark_msg = (TextView) findViewById(R.id.mark_msg);
		update_p = findViewById(R.id.update_p);
		initFragments();
		showTab(0);
		registerUnreadReceiver();
		showMark(mark_msg, NewMsgDao.getInstance(this).getAllUnReadCount(BMPAppManager.getLoginId()));
		showMark(mark_event, NewDynamicDao.getInstance(this).getAllUnReadCount(BMPAppManager.getLoginId()));
	}

	/**
	 * 四个标签页，依次为动态、消息、客户、我的
	 */
	private void initFragments() {
		mFragments.add(new DynamicFragmentMain());
		mFragments.add(new MessageFrament());
		mFragments.add(new MemberFrament());
		mFragments.add(new UserFrament());
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabs.length; i++) {
			if (mTabs[i] == v) {
				showTab(i);
			}
		}
	}

	/**
	 * 显示第index个标签页，标题栏按该页的配置显示
	 */
	private void showTab(int index) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabMenus[i].setCompoundDrawablesWithIntrinsicBounds(0, i == index ? TAB_ICONS_CHECKED[i] : TAB_ICONS[i], 0, 0);
			mTabMenus[i].setTextColor(getResources().getColor(i == index ? R.color.col_fd6d30 : R.color.col_999));
		}
		if (index >= mFragments.size() || index == mCurrentIndex) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurrentIndex >= 0) {
			ft.hide(mFragments.get(mCurrentIndex));
		}
		BaseFragment fragment = mFragments.get(index);
		if (fragment.isAdded()) {
			ft.show(fragment);
			fragment.onBaseRefresh();
		} else {
			ft.add(R.id.fragment_lay, fragment);
		}
		ft.commitAllowingStateLoss();
		mCurrentIndex = index;
		initNavigationByConfig(fragment.getClass());
	}

	@Override
	public void back() {
		if (mCurrentIndex >= 0 && mCurrentIndex < mFragments.size()) {
			mFragments.get(mCurrentIndex).back();
		} else {
			super.back();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		update_p.setVisibility(BmpPrefUtil.getBoolean("app_update", false) ? View.VISIBLE : View.GONE);
	}

	private void registerUnreadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.lantavik.bmp.ACTION_MSG_UNREAD_COUNT_UPDATE");
		filter.addAction("cn.lantavik.bmp.ACTION_EVENT_UNREAD_COUNT_UPDATE");
		registerReceiver(mUnreadReceiver, filter);
	}

	private BroadcastReceiver mUnreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("cn.lantavik.bmp.ACTION_MSG_UNREAD_COUNT_UPDATE".equals(intent.getAction())) {
				showMark(mark_msg, intent.getLongExtra("EXTRA_MSG_UNREAD", 0));
			} else {
				showMark(mark_event, intent.getLongExtra("EXTRA_EVENT_UNREAD", 0));
			}
		}
	};

	/**
	 * 未读数：超过99只显示标记
	 */
	private void showMark(TextView mark, long count) {
		if (count > 99) {
			mark.setVisibility(View.VISIBLE);
			mark.setText("");
			mark.setBackgroundResource(R.drawable.icon_over_point);
		} else if (count > 0) {
			mark.setVisibility(View.VISIBLE);
			mark.setText(String.valueOf(count));
			mark.setBackgroundResource(R.drawable.icon_num_point);
		} else {
			mark.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mUnreadReceiver);
		super.onDestroy();
	}
}
