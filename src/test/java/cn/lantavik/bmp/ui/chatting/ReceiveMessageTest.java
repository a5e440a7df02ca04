package cn.lantavik.bmp.ui.chatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.TextView;

import cn.lantavik.bmp.AppTestBase;
import cn.lantavik.bmp.R;
import cn.lantavik.bmp.bean2.MemberInfo;
import cn.lantavik.bmp.bean2.NewMsg;
import cn.lantavik.bmp.dao2.MemberInfoDao;
import cn.lantavik.bmp.dao2.MsgTopicDao;
import cn.lantavik.bmp.dao2.NewMsgDao;
import cn.lantavik.bmp.notifiMgr.SettingModule;
import cn.lantavik.bmp.ui.LoadingActivity;
import cn.lantavik.bmp.ui.home.MainFragmentActivity;
import cn.lantavik.bmp.ui.login.view.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * 接收消息：从登录开始，客户或店店君的消息经服务端替身推送，存储、计数、通知
 */
public class ReceiveMessageTest extends AppTestBase {

	/** 从登录界面用手机号登录，进入主界面（云通讯已连接） */
	static MainFragmentActivity loginToMain() throws Exception {
		final LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.text_user)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_login_pwd_phone)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(new Condition() {
			@Override
			public boolean done() {
				return login.isFinishing();
			}
		});
		return start(MainFragmentActivity.class, nextStarted(login));
	}

	/** 通过服务端替身推送一条消息 */
	static void push(String path, String json) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(json.getBytes("UTF-8"));
		out.close();
		String reply = new String(conn.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(reply, reply.contains("\"executeStatus\":\"0\""));
	}

	static List<NewMsg> messages(String memberId) {
		return NewMsgDao.getInstance(RuntimeEnvironment.getApplication()).findAllMsg("S1001", memberId);
	}

	/** 等到该会话有 n 条消息，且图片、语音、图文封面都已下载 */
	static List<NewMsg> waitMessages(final String memberId, final int n) throws Exception {
		waitFor(new Condition() {
			@Override
			public boolean done() {
				List<NewMsg> list = messages(memberId);
				for (NewMsg m : list) {
					if ("IAG".contains(m.getMsgType()) && m.getMediaPath() == null) {
						return false;
					}
				}
				return list.size() >= n;
			}
		});
		return messages(memberId);
	}

	static void setForeground(boolean foreground) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = RuntimeEnvironment.getApplication().getPackageName();
		info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(info));
	}

	@Test
	public void customerAndDdjunMessagesAreStoredCountedAndAnnounced() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MainFragmentActivity main = loginToMain();
		// C001 还没有存到本地：第一条消息也要存下
		push("im/push/customer", "{\"custId\":\"C001\",\"pushType\":1,\"text\":\"你好，沙发还有货吗\"}");
		push("im/push/customer", "{\"custId\":\"C001\",\"pushType\":2,\"file\":\"photo_1.png\"}");
		push("im/push/customer", "{\"custId\":\"C001\",\"pushType\":3,\"file\":\"voice_1.amr\"}");
		List<NewMsg> list = waitMessages("C001", 3);
		assertEquals(3, list.size());
		assertEquals("T", list.get(0).getMsgType());
		assertEquals("你好，沙发还有货吗", list.get(0).getText());
		assertEquals("I", list.get(1).getMsgType());
		assertTrue(new File(list.get(1).getMediaPath()).length() > 0);
		assertEquals("A", list.get(2).getMsgType());
		assertEquals("3", list.get(2).getMediaSize());
		for (NewMsg m : list) {
			assertEquals("ohter", m.getMsgFlow());
			assertEquals("0", m.getIsRead());
		}
		MemberInfo member = MemberInfoDao.getInstance(app).getMemberByCustId("S1001", "C001");
		assertEquals("张三", member.getCustName());
		assertEquals("oWx001", member.getOpenId());
		assertEquals("Y", member.getHaveAction());
		assertEquals("[语音]", MsgTopicDao.getInstance(app).getMsgTopicById("S1001", "C001").getLastMsg());
		// 新客户：客户列表和动态数随之刷新
		boolean memberUpdate = false;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			memberUpdate |= "cn.lantavik.bmp.ACTION_MEMBER_UPDATE".equals(i.getAction());
		}
		assertTrue(memberUpdate);

		push("im/push/ddjun", "{\"salerId\":\"S1001\",\"msgType\":1,\"content\":\"今日客流提醒\"}");
		push("im/push/ddjun", "{\"salerId\":\"S1001\",\"msgType\":7,\"title\":\"冬季新品\",\"digest\":\"实木沙发上新\","
				+ "\"originalUrl\":\"http://example.com/a/1\",\"file\":\"cover_1.png\"}");
		list = waitMessages("ddjun", 2);
		assertEquals(2, list.size());
		assertEquals("今日客流提醒", list.get(0).getText());
		assertEquals("G", list.get(1).getMsgType());
		assertEquals("冬季新品", list.get(1).getTitle());
		assertEquals("http://example.com/a/1", list.get(1).getOriginalUrl());
		assertTrue(new File(list.get(1).getMediaPath()).length() > 0);
		assertEquals("[图文]冬季新品", MsgTopicDao.getInstance(app).getMsgTopicById("S1001", "ddjun").getLastMsg());

		// 主界面消息角标跟着未读数；前台收到时按设置震动，不出通知
		idle();
		TextView mark = (TextView) main.findViewById(R.id.mark_msg);
		assertEquals("5", mark.getText().toString());
		assertEquals(5, NewMsgDao.getInstance(app).getAllUnReadCount("S1001"));
		assertEquals(600, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void backgroundMessageShowsNotificationAsSwitchesSayAndOpeningClearsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		loginToMain();
		setForeground(false);
		SettingModule.getSettingModule().setNotifyVoiceSwitch(false);
		push("im/push/customer", "{\"custId\":\"C002\",\"pushType\":1,\"text\":\"在吗\"}");
		waitMessages("C002", 1);
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新消息：在吗", shadowOf(n).getContentText().toString());
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);

		// 打开应用（点通知回到启动页）时清除通知
		setForeground(true);
		start(LoadingActivity.class, null);
		assertEquals(0, shadowOf(nm).size());

		// 关掉消息提醒后不再通知
		setForeground(false);
		SettingModule.getSettingModule().setMessageNotifySwitch(false);
		push("im/push/customer", "{\"custId\":\"C002\",\"pushType\":1,\"text\":\"还在吗\"}");
		waitMessages("C002", 2);
		assertEquals(0, shadowOf(nm).size());
	}
}
