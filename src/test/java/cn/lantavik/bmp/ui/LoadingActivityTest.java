package cn.lantavik.bmp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.lantavik.bmp.AppTestBase;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.ui.login.view.LoginActivity;

import org.junit.Test;

import java.time.Duration;

public class LoadingActivityTest extends AppTestBase {

	private Intent afterSplash() {
		LoadingActivity splash = start(LoadingActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		return nextStarted(splash);
	}

	@Test
	public void firstRunShowsWelcomeGuide() {
		assertEquals(WelcomeActivity.class.getName(), afterSplash().getComponent().getClassName());
	}

	@Test
	public void laterRunShowsLogin() {
		BMPAppManager.setFirstLogin(false);
		assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
	}
}
