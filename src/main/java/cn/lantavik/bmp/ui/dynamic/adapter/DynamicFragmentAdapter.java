package cn.lantavik.bmp.ui.dynamic.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 动态页的子页面（新客户、全部、实名）
 */
public class DynamicFragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> mList;

	public DynamicFragmentAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}
}
