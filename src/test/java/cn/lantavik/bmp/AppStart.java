/*
 * Chains screens by taking the intent each activity last started and building that activity fresh,
 * so the tour stops with an AssertionError as soon as a click opens nothing. Between steps it
 * either moves the main looper clock forward by a fixed time so delayed posts run, or polls a
 * Condition until a list holds rows beyond its header and footer views. The shared counter gives
 * every captured screen a two-digit order prefix.
 */
package cn.lantavik.bmp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import cn.lantavik.bmp.ui.LoadingActivity;
import cn.lantavik.bmp.ui.dynamic.adapter.DynamicFragmentAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * 启动程序（不属于测试集）：启动服务端替身，从启动界面 LoadingActivity 开始像用户一样走一遍，
 * 打印到达的界面，每个界面写一张 PNG 到 target/screens/。
 * 运行：mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends AppTestBase {
	/**
	 * Screens taken so far, giving names like 01-splash and 02-welcome-1 that sort in visit order.
	 */
	private int mCount;

	private void show(Activity activity, String name) throws Exception {
		idle();
		mCount++;
		String file = String.format("%02d-%s", mCount, name);
		screenshot(activity, file);
		System.out.println("界面: " + activity.getClass().getSimpleName() + "  -> target/screens/" + file + ".png");
	}

	/** 当前界面打开的下一个界面 */
	private Activity follow(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " 没有打开新界面");
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup runs the activity through create, start, resume and visible, and the started
			// intent is passed so the new screen sees its extras.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void tour() throws Exception {
		System.out.println("服务端替身: " + server.getBaseUrl());
		Activity splash = start(LoadingActivity.class, null);
		show(splash, "splash");
		// Moving the clock 1.1s forward runs anything the splash posted with a shorter delay
		// before follow looks for its intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

		// 第一次使用：欢迎页三页
		Activity welcome = follow(splash);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewPager);
		// Pages are set without animation so each screenshot shows exactly one page.
		for (int i = 0; i < 3; i++) {
			pager.setCurrentItem(i, false);
			show(welcome, "welcome-" + (i + 1));
		}
		welcome.findViewById(R.id.tv_welcome_start).performClick();

		// 登录：手机号登录
		final Activity login = follow(welcome);
		show(login, "login");
		((EditText) login.findViewById(R.id.text_user)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_login_pwd_phone)).setText("123456");
		show(login, "login-phone");
		login.findViewById(R.id.login_btn).performClick();
		// Polls until the login screen is finishing; follow then reads the intent it started.
		waitFor(new Condition() {
			@Override
			public boolean done() {
				return login.isFinishing();
			}
		});
		final Activity main = follow(login);
		show(main, "main");

		// 动态页“全部”：同步后打开第一个客户的动态详情
		ViewPager dynamics = (ViewPager) main.findViewById(R.id.id_page_vp);
		final ListView all = (ListView) ((DynamicFragmentAdapter) dynamics.getAdapter()).getItem(1).getView()
				.findViewById(R.id.lv_pl);
		waitFor(new Condition() {
			@Override
			public boolean done() {
				// Done once the adapter holds more rows than its header and footer views, that is,
				// at least one real item.
				return all.getAdapter().getCount() > all.getHeaderViewsCount() + all.getFooterViewsCount();
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		show(main, "dynamic-all");
		// Header views come first in the wrapped adapter, so the first data row's position equals
		// the header count.
		int first = all.getHeaderViewsCount();
		all.performItemClick(all.getAdapter().getView(first, null, all), first, 0);
		Activity info = follow(main);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		show(info, "dynamic-info");

		// 客户发来文字和图片，消息标签页，打开会话
		push("im/push/customer", "{\"custId\":\"C001\",\"pushType\":1,\"text\":\"你好，沙发还有现货吗？\"}");
		push("im/push/customer", "{\"custId\":\"C001\",\"pushType\":2,\"file\":\"photo_1.png\"}");
		main.findViewById(R.id.tab_lay02).performClick();
		idle();
		final ListView topics = (ListView) ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentById(R.id.fragment_lay).getView().findViewById(R.id.lv);
		waitFor(new Condition() {
			@Override
			public boolean done() {
				return topics.getAdapter().getCount() > topics.getHeaderViewsCount() + topics.getFooterViewsCount();
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		show(main, "messages");
		first = topics.getHeaderViewsCount();
		topics.performItemClick(topics.getAdapter().getView(first, null, topics), first, 0);
		show(follow(main), "chat");

		// 客户标签页，打开第一个客户的详情
		main.findViewById(R.id.tab_lay03).performClick();
		idle();
		final ListView members = (ListView) ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentById(R.id.fragment_lay).getView().findViewById(R.id.lv_pl);
		waitFor(new Condition() {
			@Override
			public boolean done() {
				return members.getAdapter().getCount() > 2;
			}
		});
		show(main, "members");
		// Position 1 is clicked with a null view, so the item click listener must not rely on the
		// row view.
		members.performItemClick(null, 1, 0);
		show(follow(main), "member-info");

		// 我的
		main.findViewById(R.id.tab_lay04).performClick();
		show(main, "me");
	}
}
