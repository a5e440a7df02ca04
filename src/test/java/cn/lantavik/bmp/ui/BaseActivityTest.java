/*
 * Checks how the base activity reports logins to the stub server and how a remote login elsewhere
 * logs the user out. Each test logs in through the login screen and builds the main screen from
 * the intent that login starts. The login-count test drives the lifecycle and the faked foreground
 * state to confirm that a report is sent only on a fresh start or a return from the background.
 */
package cn.lantavik.bmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cn.lantavik.bmp.AppTestBase;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.BmpPrefSettings;
import cn.lantavik.bmp.common.BmpPrefUtil;
import cn.lantavik.bmp.ui.home.MainFragmentActivity;
import cn.lantavik.bmp.ui.login.view.LoginActivity;
import cn.lantavik.bmp.ui.user.view.MsgNotifyActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

public class BaseActivityTest extends AppTestBase {

	private MainFragmentActivity openMain() throws Exception {
		// Builds and resumes the main screen with the intent the login produced, as a real launch
		// would.
		return Robolectric.buildActivity(MainFragmentActivity.class, loginByPhone("13800000001", "123456")).setup().get();
	}

	/** 进入应用时登录次数报给服务器；再打开别的界面不报，从后台回到前台再报一次 */
	@Test
	public void loginCountReachesServer() throws Exception {
		// isActive is a static boolean, which resetApp leaves alone, so it is forced to false to
		// look like a cold start.
		Field active = BaseActivity.class.getDeclaredField("isActive");// 新启动的应用
		active.setAccessible(true);
		active.setBoolean(null, false);
		// saler is the live object in the stub's data, so its loginCount changes as requests
		// arrive. A missing count is taken as 0.
		final JsonObject saler = server.find("salers", "salerId", "S1001");
		final int before = saler.has("loginCount") ? saler.get("loginCount").getAsInt() : 0;
		ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class,
				loginByPhone("13800000001", "123456")).setup();
		waitFor(() -> saler.has("loginCount") && saler.get("loginCount").getAsInt() == before + 1);
		// The last body recorded for the path belongs to this login's report.
		String body = server.requests("/saler/loginCount").get(server.requests("/saler/loginCount").size() - 1);
		assertTrue(body.contains("\"salerId\":\"S1001\"") && body.contains("\"osType\":\"android\""));

		// Opening another screen while the app stays active must not report. The 500 ms sleep
		// gives a stray request time to arrive before the count is checked.
		start(MsgNotifyActivity.class, null);
		Thread.sleep(500);
		assertEquals(before + 1, saler.get("loginCount").getAsInt());
		// The app is marked cached before the stop and foreground before the restart, which
		// simulates leaving and returning and should send the second report (before + 2).
		setForeground(false);
		main.pause().stop();
		setForeground(true);
		main.restart().resume();
		waitFor(() -> saler.get("loginCount").getAsInt() == before + 2);
	}

	/** 同一店员在别处登录：云通讯通知被挤下线，对话框的确定清掉保存的登录并回到登录界面 */
	@Test
	public void loggedInElsewhere() throws Exception {
		MainFragmentActivity main = openMain();
		ShadowAlertDialog.reset();
		// A second IM connection for the same saler id through the stub causes the
		// logged-in-elsewhere notice.
		server.im.connect("S1001");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的账号已在其他设备上登录！", shadowOf(dialog).getMessage().toString());
		screenshot(main, "offline");
		// After the dialog's negative button is clicked, the saved login must be gone and the
		// login screen started.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(BMPAppManager.getAutoLoginAccount());
		assertNull(BmpPrefUtil.getString(BmpPrefSettings.SETTINGS_LOGIN_INFO.getId()));
		assertTrue(main.isFinishing());
		Intent next = nextStarted(main);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
