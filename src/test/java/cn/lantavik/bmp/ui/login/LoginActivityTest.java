/*
 * Drives the login screens end to end against the test server. Phone login walks through every
 * validation toast, then checks the effects of a successful login: the main screen opens, the
 * messaging SDK connects, and the account is saved. A later start then skips the login screen. A
 * dealer clerk with no bound phone is sent to the phone-binding screen, then back to login, and a
 * single login afterwards must open exactly one main screen.
 */
package cn.lantavik.bmp.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.lantavik.bmp.AppTestBase;
import cn.lantavik.bmp.BApplication;
import cn.lantavik.bmp.R;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.BmpPrefSettings;
import cn.lantavik.bmp.common.BmpPrefUtil;
import cn.lantavik.bmp.dao2.AccountDao;
import cn.lantavik.bmp.ui.LoadingActivity;
import cn.lantavik.bmp.ui.home.MainFragmentActivity;
import cn.lantavik.bmp.ui.login.view.LoginActivity;
import cn.lantavik.bmp.ui.login.view.ShoujiActivity;
import cn.lantavik.bmp.yun.SDKCoreHelper;

import com.google.gson.JsonObject;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginActivityTest extends AppTestBase {

	/**
	 * A null store means phone login and fills the phone password field. Otherwise the dealer
	 * password field and the store number field are filled, so one helper drives both login modes.
	 */
	private static void type(LoginActivity login, String user, String store, String pwd) {
		((EditText) login.findViewById(R.id.text_user)).setText(user);
		((EditText) login.findViewById(store == null ? R.id.et_login_pwd_phone : R.id.et_login_pwd_delar)).setText(pwd);
		if (store != null) {
			((EditText) login.findViewById(R.id.store_number)).setText(store);
		}
	}

	/**
	 * Toasts are reset first, so an identical toast from an earlier tap cannot satisfy the wait by
	 * accident.
	 */
	private static void toastAfter(View button, String text) throws Exception {
		ShadowToast.reset();
		tap(button);
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** 手机号登录：校验提示、账号或密码错误、成功后连上云通讯、保存账号并打开主界面 */
	@Test
	public void phoneLogin() throws Exception {
		final LoginActivity login = start(LoginActivity.class, null);
		View button = login.findViewById(R.id.login_btn);
		// Empty password is rejected before the number is checked. Next the ten-digit number fails
		// the phone format, then an unknown eleven-digit number and a wrong password both give the
		// same wrong-account toast.
		type(login, "1380000000", null, "");
		assertEquals(View.VISIBLE, login.findViewById(R.id.rl_login_pwd_phone).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.delarLogin).getVisibility());
		toastAfter(button, "用户名和密码不可为空");
		type(login, "1380000000", null, "123456");
		toastAfter(button, "请输入正确的手机号码");
		type(login, "13900000009", null, "123456");
		toastAfter(button, "账号或密码错误！");
		type(login, "13800000001", null, "000000");
		toastAfter(button, "账号或密码错误！");
		screenshot(login, "login-phone");

		type(login, "13800000001", null, "123456");
		tap(button);
		// The activity finishes before the next started intent is read, so the main screen intent
		// is already recorded.
		waitFor(() -> login.isFinishing());
		Intent main = nextStarted(login);
		assertEquals(MainFragmentActivity.class.getName(), className(main));
		assertEquals(1, main.getIntExtra("launcher_from", 0));
		assertEquals(ECDevice.ECConnectState.CONNECT_SUCCESS, SDKCoreHelper.getConnectState());
		// Any one connect broadcast whose "error" extra is 200 passes; |= keeps a match found
		// earlier in the list.
		boolean connected = false;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			connected |= SDKCoreHelper.ACTION_SDK_CONNECT.equals(sent.getAction()) && sent.getIntExtra("error", 0) == 200;
		}
		assertTrue(connected);
		// The password is saved locally, the account becomes the auto-login account, and the
		// stored login info carries saler id S1001.
		assertEquals("123456", AccountDao.getInstance(BApplication.mContext).getAccount("13800000001").getPassword());
		assertEquals("13800000001", BMPAppManager.getAutoLoginAccount().getLoginName());
		assertTrue(BmpPrefUtil.getString(BmpPrefSettings.SETTINGS_LOGIN_INFO.getId()).contains("S1001"));
	}

	/** 自动登录：保存了账号的下一次启动，启动页直接进主界面 */
	@Test
	public void autoLoginOnLaterStart() throws Exception {
		loginByPhone("13800000001", "123456");
		resetApp();// 应用重新启动：内存中的登录信息和云通讯连接都没有了
		final LoadingActivity splash = start(LoadingActivity.class, null);
		waitFor(() -> splash.isFinishing());
		assertEquals(MainFragmentActivity.class.getName(), className(nextStarted(splash)));
		// The saler id is restored from saved login data after the reset, not typed in again.
		assertEquals("S1001", BMPAppManager.getSalerId());
	}

	/**
	 * 经销商店员登录：已绑定手机的提示；未绑定的去绑定手机（验证码倒计时、注册），回到登录界面时填好手机号，
	 * 之后一次登录只打开一个主界面
	 */
	@Test
	public void dealerClerkBindsPhone() throws Exception {
		// Editing the server fixture in place gives this clerk an empty mobile and validStatus
		// false, so the login below takes the phone-binding path.
		JsonObject clerk = server.find("salers", "salerId", "S1003");
		clerk.addProperty("mobile", "");
		clerk.addProperty("validStatus", false);
		final LoginActivity login = start(LoginActivity.class, null);
		View button = login.findViewById(R.id.login_btn2);
		// Dealer 2001, store 3 belongs to a clerk who already has a bound phone, so the server
		// answer produces the "use phone login" toast.
		type(login, "2001", "3", "123456");
		assertEquals(View.VISIBLE, login.findViewById(R.id.delarLogin).getVisibility());
		toastAfter(button, "已绑定手机，请使用手机号登录！");
		type(login, "2002", "1", "888888");
		screenshot(login, "login-dealer");
		tap(button);
		waitFor(() -> login.isFinishing());
		Intent next = nextStarted(login);
		assertEquals(ShoujiActivity.class.getName(), className(next));

		// ShoujiActivity is built straight from the captured intent, so any extras set by the
		// login screen reach it.
		final ShoujiActivity shouji = Robolectric.buildActivity(ShoujiActivity.class, next).setup().get();
		((EditText) shouji.findViewById(R.id.editPhone)).setText("13800000003");
		Button code = (Button) shouji.findViewById(R.id.btn_yanzhen);
		tap(code);
		waitFor(() -> code.getText().toString().startsWith("倒计时"));
		assertFalse(code.isClickable());
		((EditText) shouji.findViewById(R.id.editName)).setText("张敏");
		((EditText) shouji.findViewById(R.id.editCheckNo)).setText(clerk.get("verifyCode").getAsString());
		screenshot(shouji, "shouji");
		// Sixty seconds of main-looper time lets the countdown run out, which restores the button
		// label and makes it clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", code.getText().toString());
		assertTrue(code.isClickable());
		tap(shouji.findViewById(R.id.queding));
		waitFor(() -> shouji.isFinishing());
		// Confirming writes the new mobile and validStatus back into the server fixture.
		assertEquals("13800000003", clerk.get("mobile").getAsString());
		assertTrue(clerk.get("validStatus").getAsBoolean());

		// The intent that binding started is replayed, and the login screen shows with the bound
		// phone number filled in.
		final LoginActivity again = Robolectric.buildActivity(LoginActivity.class, nextStarted(shouji)).setup().get();
		assertEquals("13800000003", ((EditText) again.findViewById(R.id.text_user)).getText().toString());
		((EditText) again.findViewById(R.id.et_login_pwd_phone)).setText("888888");
		tap(again.findViewById(R.id.login_btn));
		waitFor(() -> again.isFinishing());
		// Every started intent is drained until none are left; duplicate starts of the main screen
		// would make the count larger than one.
		int mains = 0;
		for (Intent started; (started = nextStarted(again)) != null;) {
			mains += className(started).equals(MainFragmentActivity.class.getName()) ? 1 : 0;
		}
		assertEquals(1, mains);
		assertEquals("13800000003", BMPAppManager.getAutoLoginAccount().getLoginName());
	}
}
