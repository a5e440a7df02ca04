/*
 * Runs app-level Robolectric tests against an in-process stub HTTP server and returns the app to a
 * fresh state after each test. In @Before the stub is started once per JVM, because the static
 * field keeps it across tests and test classes. Its base URL is then written to preferences ahead
 * of UrlConstant.initUrl(). In @After the IM SDK is uninitialised and static fields of the listed
 * classes are cleared by reflection. The static helpers let tests pump the main looper, poll for
 * results from background threads, launch activities, post data to the stub, fake the foreground
 * state, save screenshots and log in by phone.
 */
package cn.lantavik.bmp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.lantavik.bmp.common.BmpPrefUtil;
import cn.lantavik.bmp.common.UrlConstant;
import cn.lantavik.bmp.ui.home.MainFragmentActivity;
import cn.lantavik.bmp.ui.login.view.LoginActivity;
import cn.lantavik.bmp.ui.message.view.MessageFrament;
import cn.lantavik.bmp.utils.CommonUtils;

import com.yuntongxun.ecsdk.ECDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.net.HttpURLConnection;
import java.net.URL;

import server.StubServer;

/**
 * 测试基类：同一JVM里启动服务端替身（本机空闲端口），应用的服务器地址配置指向它；
 * 每个测试后清掉应用里的单例，下一个测试从新的应用开始。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	/** 带静态状态（单例、登录信息、数据库）的类 */
	private static final String[] STATEFUL = {
			"cn.lantavik.bmp.common.BMPAppManager", "cn.lantavik.bmp.yun.SDKCoreHelper",
			"cn.lantavik.bmp.net.HttpHandler", "cn.lantavik.bmp.notifiMgr.AppNotifyMgr",
			"cn.lantavik.bmp.utils.CommonUtils", "cn.lantavik.bmp.utils.ToastUtil",
			"cn.lantavik.bmp.dao2.BmpDdklDatabase", "cn.lantavik.bmp.dao2.KndBmpDatabase",
			"cn.lantavik.bmp.ui.dao.KndNodDatabase", "cn.lantavik.bmp.dao2.AccountDao",
			"cn.lantavik.bmp.dao2.DealerDao", "cn.lantavik.bmp.dao2.StoreDao",
			"cn.lantavik.bmp.dao2.MemberInfoDao", "cn.lantavik.bmp.dao2.MsgTopicDao",
			"cn.lantavik.bmp.dao2.DynamicTopicDao", "cn.lantavik.bmp.dao2.NewMsgDao",
			"cn.lantavik.bmp.dao2.NewDynamicDao", "cn.lantavik.bmp.ui.chatting.common.BmpCSDataManger",
			"cn.lantavik.bmp.ui.chatting.common.IMFileManager", "cn.lantavik.bmp.ui.chatting.receive.ChatMsgManger",
			"cn.lantavik.bmp.ui.chatting.common.DataCache", "cn.lantavik.bmp.utils.AlbumHelper",
			"cn.lantavik.bmp.media.MediaRecordUtil", "cn.lantavik.bmp.ui.chatting.view.LookImageActivity",
			"com.yuntongxun.ecsdk.core.SyncVersionManager", "com.yuntongxun.ecsdk.core.database.DatabaseManager",
			"com.yuntongxun.ecsdk.core.jni.NativeInterface", "com.umeng.update.UmengUpdateAgent"};

	protected static StubServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			// Port 0 requests any free local port, and getBaseUrl is read afterwards, so tests
			// never hard-code the port.
			server = StubServer.start(0, StubServer.DEFAULT_DATA);
		}
		// The server URL is stored before initUrl runs. Tests that switch servers repeat the same
		// pair in the same order.
		BmpPrefUtil.putString(UrlConstant.KEY_SERVER_URL, server.getBaseUrl());
		UrlConstant.initUrl();
	}

	/**
	 * Runs after every test. Each listed class is loaded if present, and each static field that is
	 * neither primitive nor String is read. Open SQLiteOpenHelpers are closed, collections are
	 * emptied in place, and any other non-final field is set to null so the next access builds a
	 * new instance.
	 */
	@After
	public void resetApp() throws Exception {
		// Releases the IM SDK before the static holders that reference it are cleared below.
		ECDevice.unInitial();
		for (String name : STATEFUL) {
			Class<?> cls;
			try {
				cls = Class.forName(name);
			} catch (ClassNotFoundException e) {
				// A class absent from the classpath holds no state, so it is skipped instead of
				// failing the test.
				continue;
			}
			for (Field field : cls.getDeclaredFields()) {
				int mod = field.getModifiers();
				// Primitives cannot be set to null and Strings are left as they are, so counters
				// and string statics keep their values across tests; tap resets
				// CommonUtils.lastClickTime for this reason.
				if (!Modifier.isStatic(mod) || field.getType().isPrimitive() || field.getType() == String.class) {
					continue;
				}
				// Needed for private fields; get(null) is valid because only static fields get
				// this far.
				field.setAccessible(true);
				Object value = field.get(null);
				// Closed first so that the database opened in this test is released before its
				// holder is dropped.
				if (value instanceof SQLiteOpenHelper) {
					((SQLiteOpenHelper) value).close();
				}
				// A final collection cannot be replaced, so it is emptied instead. A final field
				// of any other type is left untouched.
				if (value instanceof Collection) {
					((Collection<?>) value).clear();
				} else if (!Modifier.isFinal(mod)) {
					field.set(null, null);
				}
			}
		}
	}

	/** 主线程处理完已到的消息 */
	protected static void idle() {
		// Runs the tasks already due on the paused main looper without advancing its clock, so
		// delayed posts stay queued until a test calls idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等后台线程（网络请求等）的结果回到主线程，直到条件成立 */
	protected static void waitFor(Condition condition) throws Exception {
		// Ten-second wall-clock limit. Each round drains the main looper, checks the condition,
		// then sleeps 20 ms so background threads can post their results.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.done()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// Thrown as an AssertionError so that a timeout fails the test like any other
				// assertion.
				throw new AssertionError("等待超时");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * done() may throw, so lambdas can use reflection or DAO calls; the exception propagates out
	 * of waitFor and fails the test.
	 */
	protected interface Condition {
		boolean done() throws Exception;
	}

	/** 启动界面 */
	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// the result is fully shown. A null intent uses Robolectric's default launch intent.
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(cls)
				: Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	/** 主界面的消息页：点它的标签 */
	protected static MessageFrament messageTab(MainFragmentActivity main) throws Exception {
		// Tab views are listed in the same order as mFragments, so the fragment at index i is
		// shown by tabs[i]; for example, MessageFrament at index 1 clicks tab_lay02. mFragments
		// must hold no more than four entries.
		int[] tabs = { R.id.tab_lay01, R.id.tab_lay02, R.id.tab_lay03, R.id.tab_lay04 };
		// mFragments is private, so it is read reflectively; renaming the field breaks this
		// helper.
		Field field = MainFragmentActivity.class.getDeclaredField("mFragments");
		field.setAccessible(true);
		List<?> fragments = (List<?>) field.get(main);
		for (int i = 0; i < fragments.size(); i++) {
			if (fragments.get(i) instanceof MessageFrament) {
				// The click switches tabs, and idle lets the fragment work posted by that switch
				// run before callers use the fragment's view.
				main.findViewById(tabs[i]).performClick();
				idle();
				return (MessageFrament) fragments.get(i);
			}
		}
		throw new AssertionError("没有消息页");
	}

	/** 通过服务端替身推送一条消息 */
	protected static void push(String path, String json) throws Exception {
		// setDoOutput turns the default GET into a POST carrying the JSON body to the stub at the
		// given path.
		HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(json.getBytes("UTF-8"));
		out.close();
		// Reading the reply waits for the stub's response. The whole reply becomes the assertion
		// message, and success is signalled by executeStatus "0".
		String reply = new String(conn.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(reply, reply.contains("\"executeStatus\":\"0\""));
	}

	/** 应用在前台或后台 */
	protected static void setForeground(boolean foreground) {
		// Replaces the shadow process list with one entry for this package, at foreground or
		// cached importance, so code that checks running processes sees the chosen state.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = RuntimeEnvironment.getApplication().getPackageName();
		info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(info));
	}

	/** 当前界面打开的下一个界面，没有时为null */
	protected static Intent nextStarted(Activity activity) {
		// The shadow hands out recorded start intents one at a time, so each call consumes one,
		// and a second call returns the following intent or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** 界面截图（480x800），写到 target/screens/name.png */
	public static File screenshot(Activity activity, String name) throws Exception {
		// Measures and lays out the decor view at exactly 480x800 before drawing, independent of
		// the emulated display. The NATIVE graphics mode on the class lets the draw produce real
		// pixels.
		View view = activity.getWindow().getDecorView();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory. mkdirs tolerates an existing directory,
		// and an existing file with the same name is overwritten.
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** 点击按钮（先清掉防连击的时间，连续的点击都有效） */
	protected static void tap(View view) throws Exception {
		// The click guard compares against this static long, which resetApp skips because it is
		// primitive. Setting it to 0 makes the next click count as the first one.
		Field last = CommonUtils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		view.performClick();
	}

	/** 在登录界面用手机号登录，返回登录后打开主界面的 Intent */
	protected static Intent loginByPhone(String phone, String pwd) throws Exception {
		// Starts the login screen, fills in phone and password, and taps login. It then waits
		// until the activity finishes after the server replies, and returns the intent it started,
		// which callers build as MainFragmentActivity.
		final LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.text_user)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_pwd_phone)).setText(pwd);
		tap(login.findViewById(R.id.login_btn));
		waitFor(() -> login.isFinishing());
		return nextStarted(login);
	}
}
