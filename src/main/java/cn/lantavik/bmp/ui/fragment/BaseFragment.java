package cn.lantavik.bmp.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 主界面各标签页的基类，标题栏由类上的 NavigationConfig 配置
 */
public class BaseFragment extends Fragment {

	/**
	 * 返回键：关闭所在的界面
	 */
	public void back() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/**
	 * 标签页重新显示时刷新
	 */
	public void onBaseRefresh() {
	}

	/**
	 * 子页面的FragmentManager（support-v4 r7 的 Fragment 没有此方法，使用所在界面的）
	 */
	public FragmentManager getChildFragmentManager() {
		return getFragmentManager();
	}
}
