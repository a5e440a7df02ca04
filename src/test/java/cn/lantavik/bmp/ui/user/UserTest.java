/*
 * Tests the "me" tab and the account screens reached from it, each starting from a real phone
 * login for saler S1001. It checks the one-time guide and copying the store card, personal info
 * with the QR image and name editing, the notification switches, password change, the update check
 * with download and install, and logout. Tests that change server fixture data (name, password,
 * app version) restore it in finally blocks. Changes made in one screen are returned to the screen
 * that opened it by replaying activity results.
 */
package cn.lantavik.bmp.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lantavik.bmp.AppTestBase;
import cn.lantavik.bmp.BApplication;
import cn.lantavik.bmp.R;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.BmpPrefSettings;
import cn.lantavik.bmp.common.BmpPrefUtil;
import cn.lantavik.bmp.dao2.NewMsgDao;
import cn.lantavik.bmp.notifiMgr.AppNotifyMgr;
import cn.lantavik.bmp.ui.LoadingActivity;
import cn.lantavik.bmp.ui.home.MainFragmentActivity;
import cn.lantavik.bmp.ui.login.view.LoginActivity;
import cn.lantavik.bmp.ui.user.view.EnameActivity;
import cn.lantavik.bmp.ui.user.view.ModifyPwdActivity;
import cn.lantavik.bmp.ui.user.view.MsgNotifyActivity;
import cn.lantavik.bmp.ui.user.view.MyselfActivity;
import cn.lantavik.bmp.ui.user.view.UpdateVerActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

/**
 * “我的”标签页和账号相关界面：从登录开始
 */
public class UserTest extends AppTestBase {

	/** 手机号登录，进入主界面并切到“我的” */
	private MainFragmentActivity loginToMeTab() throws Exception {
		// Logs in through the real login screen rather than a shortcut, so login side effects such
		// as the guide on the "me" tab happen as in the app.
		LoginActivity login = login("123456");
		waitFor(login::isFinishing);
		MainFragmentActivity main = start(MainFragmentActivity.class, nextStarted(login));
		main.findViewById(R.id.tab_lay04).performClick();
		idle();
		return main;
	}

	/**
	 * The login is not awaited here; callers wait for finishing or for a toast, depending on
	 * whether the password should succeed.
	 */
	private LoginActivity login(String pwd) throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.text_user)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_login_pwd_phone)).setText(pwd);
		tap(login.findViewById(R.id.login_btn));
		return login;
	}

	/** 当前界面打开的下一个界面 */
	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Fails if the next started screen is not the expected class, then starts it with the same
		// intent.
		Intent intent = nextStarted(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static JsonObject saler() {
		// The saler record in the server fixture. Tests that change it put the name and password
		// back in finally blocks.
		return server.find("salers", "salerId", "S1001");
	}

	@Test
	public void meTabShowsLoginGuideOnceAndCopiesStoreCard() throws Exception {
		MainFragmentActivity main = loginToMeTab();
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		assertEquals("王小丽", ((TextView) guide.findViewById(R.id.personName1)).getText().toString());
		guide.findViewById(R.id.button1).performClick();
		assertFalse(guide.isShowing());
		screenshot(main, "user-me");

		assertEquals(Arrays.asList("王小丽", "13800000001", "徐汇旗舰店", "上海市徐汇区漕溪北路88号", "021-61110003"),
				Arrays.asList(text(main, R.id.personName), text(main, R.id.phoneNo), text(main, R.id.nn),
						text(main, R.id.adress), text(main, R.id.storePhone)));
		// The copied text is store name, phone and address on separate lines.
		tap(main.findViewById(R.id.copy));
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("徐汇旗舰店\n021-61110003\n上海市徐汇区漕溪北路88号", clipboard.getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

		// 引导只出现一次
		start(MainFragmentActivity.class, null).findViewById(R.id.tab_lay04).performClick();
		// The latest dialog is still the first guide, so the second visit to the tab created no
		// new one.
		assertSame(guide, ShadowDialog.getLatestDialog());
	}

	@Test
	public void personalInfoShowsQrCodeAndEditsName() throws Exception {
		try {
			MainFragmentActivity main = loginToMeTab();
			tap(main.findViewById(R.id.set_info_lay));
			// The for-result intent is peeked, not consumed, so open() can still take it and it
			// stays available for receiveResult later.
			Intent myselfIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
			final MyselfActivity myself = open(main, MyselfActivity.class);
			assertEquals("王小丽", text(myself, R.id.xingm));
			assertEquals("13800000001", text(myself, R.id.telp));
			// 二维码图片（160x160）从登录信息的地址加载
			waitFor(() -> ((ImageView) myself.findViewById(R.id.imag)).getDrawable().getIntrinsicWidth() == 160);
			screenshot(myself, "user-myself");

			tap(myself.findViewById(R.id.updateName));
			Intent enameIntent = shadowOf(myself).peekNextStartedActivityForResult().intent;
			final EnameActivity ename = open(myself, EnameActivity.class);
			EditText edt = (EditText) ename.findViewById(R.id.edt);
			assertEquals("王小丽", edt.getText().toString());
			// Each pair is an input and its expected toast: empty, 1 character, 13 characters, and
			// the unchanged current name. The input serves as the assertion message.
			String[][] cases = {{"", "姓名不能为空"}, {"王", "姓名由2-12位字符组成"},
					{"一二三四五六七八九十一二三", "姓名由2-12位字符组成"}, {"王小丽", "姓名未修改！"}};
			for (String[] c : cases) {
				edt.setText(c[0]);
				tap(ename.findViewById(R.id.nav_right_tx));
				assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
			}
			ename.findViewById(R.id.del).performClick();
			assertEquals("", edt.getText().toString());
			Robolectric.buildActivity(EnameActivity.class).setup().pause();// 离开界面时没有获得焦点的控件
			edt.setText("王丽丽");
			tap(ename.findViewById(R.id.nav_right_tx));
			waitFor(ename::isFinishing);
			assertEquals("姓名修改成功", ShadowToast.getTextOfLatestToast());
			assertEquals("王丽丽", saler().get("fullName").getAsString());

			// The rename is passed back step by step, first to the info screen and then to the
			// main tab.
			shadowOf(myself).receiveResult(enameIntent, shadowOf(ename).getResultCode(), shadowOf(ename).getResultIntent());
			assertEquals("王丽丽", text(myself, R.id.xingm));
			myself.findViewById(R.id.nav_left_img).performClick();
			shadowOf(main).receiveResult(myselfIntent, shadowOf(myself).getResultCode(), shadowOf(myself).getResultIntent());
			assertEquals("王丽丽", text(main, R.id.personName));

			// 没有二维码的店员：显示布局里的占位图
			loginByPhone("13800000002", "654321");
			ImageView placeholder = (ImageView) start(MyselfActivity.class, null).findViewById(R.id.imag);
			idle();
			// The second saler has no QR address, so the layout placeholder stays, at 120 pixels
			// wide.
			assertEquals(120, placeholder.getDrawable().getIntrinsicWidth());
		} finally {
			saler().addProperty("fullName", "王小丽");
		}
	}

	@Test
	public void notifySwitchesAreStoredAndGovernTheNotification() throws Exception {
		MainFragmentActivity main = loginToMeTab();
		tap(main.findViewById(R.id.setting_func02));
		MsgNotifyActivity notify = open(main, MsgNotifyActivity.class);
		screenshot(notify, "user-msg-notify");
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		AppNotifyMgr notifyMgr = AppNotifyMgr.getInstance(BApplication.mContext);
		int[] ids = {R.id.voice_switch, R.id.vibrate_switch, R.id.notify_switch};
		// 依次关掉声音、震动、通知后各来一条消息
		int[] defaults = {Notification.DEFAULT_ALL, Notification.DEFAULT_VIBRATE, 0};
		for (int i = 0; i < ids.length; i++) {
			manager.cancelAll();
			notifyMgr.showNotificationWithVoiceOrVibrate("你好");
			assertEquals(defaults[i], shadowOf(manager).getNotification(0).defaults);
			CheckBox box = (CheckBox) notify.findViewById(ids[i]);
			assertTrue(box.isChecked());
			// Clicking toggles the switch off; the next pass then checks the effect on a new
			// notification.
			box.performClick();
		}
		manager.cancelAll();
		notifyMgr.showNotificationWithVoiceOrVibrate("你好");
		// With the notify switch off as well, no notification is posted at all.
		assertEquals(0, shadowOf(manager).size());

		// A fresh activity reads all three switches as off, so the choices were persisted.
		MsgNotifyActivity again = start(MsgNotifyActivity.class, null);
		for (int id : ids) {
			assertFalse(((CheckBox) again.findViewById(id)).isChecked());
		}
	}

	@Test
	public void changePasswordChecksInputAndKeepsTheNewOne() throws Exception {
		try {
			MainFragmentActivity main = loginToMeTab();
			tap(main.findViewById(R.id.setting_func03));
			final ModifyPwdActivity modify = open(main, ModifyPwdActivity.class);
			screenshot(modify, "user-modify-pwd");
			Robolectric.buildActivity(ModifyPwdActivity.class).setup().pause();// 离开界面时没有获得焦点的控件
			int[] ids = {R.id.et_old_pwd, R.id.et_new_pwd, R.id.et_new_pwd_confirm};
			// 旧密码、新密码、确认新密码 -> 提示
			String[][] cases = {{"123456", "12345", "12345", "请输入6~20位字符"},
					{"123456", "abc12345", "abc12346", "两次新密码输入不同，请重新输入"},
					{"123456", "abc12345", "", "请重复输入新密码"}, {"123456", "", "abc12345", "请入新密码"},
					{"111111", "abc12345", "abc12345", "旧密码输入有误，请重新输入"},
					{"", "abc12345", "abc12345", "请输入旧密码"}, {"123456", "123456", "123456", "密码不能与原密码一样"},
					{"123456", "abc12345", "abc12345", "密码修改成功"}};
			for (String[] c : cases) {
				for (int i = 0; i < ids.length; i++) {
					((EditText) modify.findViewById(ids[i])).setText(c[i]);
				}
				tap(modify.findViewById(R.id.btn_modify_submit));
				// Reference comparison picks the last row; only the successful change closes the
				// screen asynchronously.
				if (c == cases[cases.length - 1]) {
					waitFor(modify::isFinishing);
				}
				assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			}
			// The new password replaces the locally stored one.
			assertEquals("abc12345", BmpPrefUtil.getString("KEY_LOGIN_PWD"));

			// 再次登录要用新密码
			final LoginActivity old = login("123456");
			waitFor(() -> "账号或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(old.isFinishing());
			// Only the new password gets through login now.
			waitFor(login("abc12345")::isFinishing);
		} finally {
			saler().addProperty("password", "123456");
		}
	}

	@Test
	public void aboutChecksUpdateAndInstallsTheDownload() throws Exception {
		// App version fixture on the server. The version is set back to 2 in finally, since the
		// second half of the test lowers it.
		JsonObject app = server.data.getAsJsonObject("app");
		try {
			MainFragmentActivity main = loginToMeTab();
			tap(main.findViewById(R.id.setting_func04));
			final UpdateVerActivity about = open(main, UpdateVerActivity.class);
			assertEquals("1.0", text(about, R.id.tv_about_version));
			waitFor(() -> "有版本可更新".equals(text(about, R.id.version_func_show)));
			assertEquals(View.VISIBLE, about.findViewById(R.id.tishi).getVisibility());
			screenshot(about, "user-about");

			tap(about.findViewById(R.id.version_func_show));
			Dialog alert = ShadowDialog.getLatestDialog();
			assertEquals("是否继续更新？", ((TextView) alert.findViewById(R.id.alert_text)).getText().toString());
			alert.findViewById(R.id.alert_confirm).performClick();
			assertEquals("正在更新中...", ShadowToast.getTextOfLatestToast());
			final Context context = RuntimeEnvironment.getApplication();
			// The install intent is started from the application context, so it is read from the
			// application shadow and not from the about screen.
			waitFor(() -> shadowOf((android.app.Application) context).peekNextStartedActivity() != null);
			Intent install = shadowOf((android.app.Application) context).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The downloaded file must match the stub package byte for byte.
			assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/server/files/bmp_1.1.apk")),
					Files.readAllBytes(new File(install.getData().getPath()).toPath())));

			// 服务端的最新版本就是已安装的版本
			app.addProperty("versionCode", 1);
			tap(main.findViewById(R.id.setting_func04));
			final UpdateVerActivity latest = open(main, UpdateVerActivity.class);
			waitFor(() -> "已是最新版本".equals(text(latest, R.id.version_func_show)));
			assertEquals(View.GONE, latest.findViewById(R.id.tishi).getVisibility());
			assertFalse(BmpPrefUtil.getBoolean("app_update", true));
		} finally {
			app.addProperty("versionCode", 2);
		}
	}

	@Test
	public void logoutClearsLoginAndNextStartGoesToLogin() throws Exception {
		MainFragmentActivity main = loginToMeTab();
		assertNotNull(BmpPrefUtil.getString(BmpPrefSettings.SETTINGS_LOGIN_INFO.getId()));
		// Logout clears the auto-login and login-info preferences and the in-memory login id, then
		// opens the login screen.
		main.findViewById(R.id.base_exit).performClick();
		assertNull(BmpPrefUtil.getString(BmpPrefSettings.SETTINGS_REGIST_AUTO.getId()));
		assertNull(BmpPrefUtil.getString(BmpPrefSettings.SETTINGS_LOGIN_INFO.getId()));
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertNull(BMPAppManager.getLoginId());

		LoadingActivity splash = start(LoadingActivity.class, null);
		// 1100 ms of main-looper time lets the splash screen move on; with no saved login it goes
		// to the login screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

		// 退出后旧账号的消息不再收到；再次登录后照常收到
		setForeground(false);
		push("im/push/customer", "{\"custId\":\"C002\",\"pushType\":1,\"text\":\"在吗\"}");
		Thread.sleep(1500);
		idle();
		NewMsgDao msgs = NewMsgDao.getInstance(BApplication.mContext);
		assertTrue(msgs.findAllMsg("S1001", "C002").isEmpty());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
		// After logging in again, the same push is stored and notified; the newest stored message
		// carries its text.
		start(MainFragmentActivity.class, loginByPhone("13800000001", "123456"));
		push("im/push/customer", "{\"custId\":\"C002\",\"pushType\":1,\"text\":\"还在吗\"}");
		waitFor(() -> shadowOf(nm).size() == 1);
		assertEquals("还在吗", msgs.findAllMsg("S1001", "C002").get(msgs.findAllMsg("S1001", "C002").size() - 1).getText());
	}
}
