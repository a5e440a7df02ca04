/*
 * Walks the first-run path from the splash screen through the welcome pager to the login screen.
 * On each page it checks the page count, the indicator dots and the start button. It then checks
 * that clicks on page views reach the adapter's listener with their positions.
 */
package cn.lantavik.bmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import cn.lantavik.bmp.AppTestBase;
import cn.lantavik.bmp.R;
import cn.lantavik.bmp.ui.login.view.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WelcomeActivityTest extends AppTestBase {

	/** 第一次使用：启动页后三页欢迎图，小圆点跟着页走，点页面回调监听器，最后一页的“开始体验”打开登录 */
	@Test
	public void guideLeadsToLogin() throws Exception {
		LoadingActivity splash = start(LoadingActivity.class, null);
		// Advances the main looper clock by 1.1 s so work the splash screen delayed within that
		// time runs and starts the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, nextStarted(splash)).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewPager);
		LinearLayout dots = (LinearLayout) welcome.findViewById(R.id.ll_viewPager_point);
		View start = welcome.findViewById(R.id.tv_welcome_start);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// On each page only the dot at that index is enabled, and the start view is visible only
		// on the last page, index 2.
		for (int page = 0; page < 3; page++) {
			// false turns off the smooth scroll, so the page changes at once.
			pager.setCurrentItem(page, false);
			idle();
			screenshot(welcome, "welcome-" + page);
			for (int i = 0; i < 3; i++) {
				assertEquals(i == page, dots.getChildAt(i).isEnabled());
			}
			assertEquals(page == 2 ? View.VISIBLE : View.GONE, start.getVisibility());
		}
		// 页面的点击交给适配器设置的监听器，带上页码
		final List<Integer> clicked = new ArrayList<Integer>();
		((WelcomeViewPagerAdapter) pager.getAdapter()).setViewClickListener((v, position) -> clicked.add(position));
		// Only child views the pager currently holds are clicked. With page 2 current these are
		// pages 1 and 2, and sorting removes any dependence on child order.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
		}
		Collections.sort(clicked);
		assertEquals(Arrays.asList(1, 2), clicked);
		start.performClick();
		assertTrue(welcome.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
	}
}
