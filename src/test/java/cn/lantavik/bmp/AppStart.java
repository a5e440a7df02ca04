package cn.lantavik.bmp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import cn.lantavik.bmp.ui.LoadingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * 启动程序（不属于测试集）：启动服务端替身，从启动界面 LoadingActivity 开始像用户一样走一遍，
 * 打印到达的界面，每个界面写一张 PNG 到 target/screens/。
 * 运行：mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends AppTestBase {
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
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " 没有打开新界面");
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

		// 第一次使用：欢迎页三页
		Activity welcome = follow(splash);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewPager);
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
		waitFor(new Condition() {
			@Override
			public boolean done() {
				return login.isFinishing();
			}
		});
		Activity main = follow(login);
		show(main, "main");

		// 我的
		main.findViewById(R.id.tab_lay04).performClick();
		show(main, "me");
	}
}
