/*
 * Tests the message tab, the chat screen, and sending text, pictures and voice against the stub
 * server. Each test logs in and stores customers and incoming messages through the app's own DAOs.
 * It then opens a chat from the message tab or from an intent and drives the UI. Results are
 * checked in three places: rows in the lists, stored message status ("#" while sending, "1" sent,
 * "0" failed), and the chat records and uploaded files kept by the stub. MediaProvider serves
 * album images to the app, and Mic wraps the recorder to count calls or refuse to start.
 */
package cn.lantavik.bmp.ui.chatting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lantavik.bmp.AppTestBase;
import cn.lantavik.bmp.BApplication;
import cn.lantavik.bmp.R;
import cn.lantavik.bmp.bean2.MemberInfo;
import cn.lantavik.bmp.bean2.MsgTopic;
import cn.lantavik.bmp.bean2.NewMsg;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.BmpPrefUtil;
import cn.lantavik.bmp.common.UrlConstant;
import cn.lantavik.bmp.dao2.MemberInfoDao;
import cn.lantavik.bmp.dao2.MsgTopicDao;
import cn.lantavik.bmp.dao2.NewMsgDao;
import cn.lantavik.bmp.media.MediaRecordUtil;
import cn.lantavik.bmp.ui.chatting.adater.MessageListAdapter;
import cn.lantavik.bmp.ui.chatting.common.DateUtil;
import cn.lantavik.bmp.ui.chatting.view.IMChatActivity;
import cn.lantavik.bmp.ui.chatting.view.ImageGridActivity;
import cn.lantavik.bmp.ui.chatting.view.LookImageActivity;
import cn.lantavik.bmp.ui.home.MainFragmentActivity;
import cn.lantavik.bmp.ui.member.view.MemberInfoAct;
import cn.lantavik.bmp.ui.message.view.MessageFrament;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 消息页、聊天界面和发送：从登录开始，客户页同步和收到的消息（其他功能存下的数据）用应用自己的DAO存入。
 */
public class MessageChatTest extends AppTestBase {
	/**
	 * Numbers the incoming ids R1, R2 and so on. JUnit creates a new instance per test, so each
	 * test starts again at R1.
	 */
	private int msgCount;

	// ---------- 从应用入口开始 ----------

	private MainFragmentActivity login() throws Exception {
		// The stub outlives single tests, so clearing chats makes chats() return only what this
		// test sends.
		server.data.remove("chats"); // 服务端替身记下的会话从空开始
		Intent main = loginByPhone("13800000001", "123456");
		return Robolectric.buildActivity(MainFragmentActivity.class, main).setup().get();
	}

	private static <T extends Activity> T open(Activity from) throws Exception {
		// The type argument is stated explicitly because open itself gives the compiler nothing to
		// infer T from.
		return MessageChatTest.<T>openController(from).get();
	}

	/** 当前界面打开的下一个界面（显示在前台） */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> openController(Activity from) throws Exception {
		// Consumes the next started intent, loads the activity class it names, and builds it
		// fully, also delivering window focus.
		Intent intent = nextStarted(from);
		assertNotNull(from.getClass().getSimpleName() + " 没有打开新界面", intent);
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
	}

	/** 消息页列表的第i行（去掉列表头） */
	private static View row(ListView lv, int i) {
		// Asks the adapter for a new view (no recycled one) at the position past the header rows;
		// with one header, row(lv, 0) is adapter position 1.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	// ---------- 其他功能存下的数据 ----------

	/** 客户页同步存下的客户（服务端替身数据里的客户） */
	private static MemberInfo saveMember(String custId) {
		// The stub's customer JSON is mapped onto MemberInfo by Gson field names. The image path
		// goes through server.url, and the member is marked as a fan before being inserted or
		// updated.
		JsonObject customer = server.find("customers", "custId", custId);
		MemberInfo member = new Gson().fromJson(customer, MemberInfo.class);
		member.setLoginId(BMPAppManager.getLoginId());
		member.setImgUrl(server.url(member.getImgUrl()));
		member.setIsFans("Y");
		MemberInfoDao.getInstance(BApplication.mContext).updateOrInsert(member);
		return member;
	}

	/** 收到的客户文字消息：消息和会话 */
	private NewMsg receive(MemberInfo member, String text, String time, String isRead) {
		// Builds an incoming text message whose member, topic and sender are the customer id. It
		// then writes the customer's conversation with the same text and time, so the tab shows it
		// as the latest. isRead "0" leaves it unread.
		NewMsg msg = new NewMsg();
		msg.setMsgId("R" + (++msgCount));
		msg.setLoginId(member.getLoginId());
		msg.setMemberId(member.getCustId());
		msg.setTopicId(member.getCustId());
		msg.setSender(member.getCustId());
		msg.setName(member.getShowName());
		msg.setHeadImageUrl(member.getImgUrl());
		msg.setMsgType("T");
		msg.setMsgFlow("ohter");
		msg.setText(text);
		msg.setTimestamp(time);
		msg.setIsRead(isRead);
		msg.setStatus("1");
		NewMsgDao.getInstance(BApplication.mContext).updateOrInsert(msg);
		MsgTopic topic = new MsgTopic();
		topic.setMemberId(member.getCustId());
		topic.setLoginId(member.getLoginId());
		topic.setSender(BMPAppManager.getSalerId());
		topic.setTopicName(member.getShowName());
		topic.setHeadImageUrl(member.getImgUrl());
		topic.setLastMsgType("T");
		topic.setLastMsg(text);
		topic.setLastTime(time);
		topic.setLastMsgFlow("ohter");
		MsgTopicDao.getInstance(BApplication.mContext).updateOrInsert(topic);
		return msg;
	}

	/**
	 * Current time minus the given minutes in the stored format. At 10:30:00, minutesAgo(5) gives
	 * "yyyy-MM-dd 10:25:00", whose characters 11 to 16, "10:25", are what the tab shows.
	 */
	private static String minutesAgo(int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, -minutes);
		return DateUtil.date2Str(c, "yyyy-MM-dd HH:mm:ss");
	}

	/** 从消息页打开和该客户的聊天（存下消息后会话有更新） */
	private IMChatActivity openChat(MainFragmentActivity main, String custId) throws Exception {
		// The broadcast makes the tab reload conversations, and waitFor holds until this
		// customer's row appears.
		final ListView lv = (ListView) messageTab(main).getView().findViewById(R.id.lv);
		main.sendBroadcast(new Intent("cn.lantavik.bmp.ACTION_MSG_TOPIC_UPDATE"));
		waitFor(() -> position(lv, custId) >= 0);
		int i = position(lv, custId);
		// Clicks at the adapter position, which includes the header offset, as the list itself
		// would.
		lv.performItemClick(row(lv, i), lv.getHeaderViewsCount() + i, 0);
		return open(main);
	}

	private static int position(ListView lv, String custId) {
		// Returns the index among message rows, not the adapter position, or -1 if the customer is
		// absent. A customer at adapter position 1 with one header gives 0.
		for (int i = 0; i < messages(lv); i++) {
			if (custId.equals(((MsgTopic) lv.getAdapter().getItem(lv.getHeaderViewsCount() + i)).getMemberId())) {
				return i;
			}
		}
		return -1;
	}

	/** 服务端替身记下的该客户的会话 */
	private static List<JsonObject> chats(String custId) {
		// Keeps the stub's record order, so get(0) is the first message this test sent to the
		// customer.
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : server.list("chats")) {
			if (custId.equals(e.getAsJsonObject().get("custId").getAsString())) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	private static NewMsg stored(String msgId) {
		// Reads the row from the database on each call, so polling sees status changes made by
		// background sends.
		return NewMsgDao.getInstance(BApplication.mContext).getMemberById(BMPAppManager.getLoginId(), msgId);
	}

	/** 从别处（如动态详情）带着会话打开的聊天 */
	private static ActivityController<IMChatActivity> chatController(String custId) {
		// Only the login id and member id go into the "topic" extra, so no conversation row has to
		// exist for the customer.
		MsgTopic topic = new MsgTopic();
		topic.setLoginId(BMPAppManager.getLoginId());
		topic.setMemberId(custId);
		Intent intent = new Intent(BApplication.mContext, IMChatActivity.class).putExtra("topic", topic);
		return Robolectric.buildActivity(IMChatActivity.class, intent).setup().windowFocusChanged(true);
	}

	// ---------- 1 消息页 ----------

	@Test
	public void messagesTabListsConversationsAndDeletesOne() throws Exception {
		MainFragmentActivity main = login();
		MessageFrament tab = messageTab(main);
		final ListView lv = (ListView) tab.getView().findViewById(R.id.lv);
		final View none = tab.getView().findViewById(R.id.messageNone);
		// With no data stored yet, the empty-state view is shown.
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		screenshot(main, "message-tab-empty");

		// 客户页同步了客户，收到了消息；C004 已无活跃意向（会员，排在后面），C003 已无活跃意向且不是会员（不显示）
		MemberInfo c1 = saveMember("C001");
		MemberInfo c2 = saveMember("C002");
		MemberInfo c3 = saveMember("C003");
		MemberInfo c4 = saveMember("C004");
		c3.setHaveAction("N");
		c4.setHaveAction("N");
		MemberInfoDao.getInstance(main).update(c3);
		MemberInfoDao.getInstance(main).update(c4);
		receive(c4, "沙发到货了吗", minutesAgo(1), "0");
		receive(c1, "好的谢谢", minutesAgo(30), "1");
		receive(c3, "在吗", minutesAgo(2), "0");
		String time = minutesAgo(5);
		for (int i = 0; i < 3; i++) {
			// Three separate messages (R4 to R6) with padded text. The row shows the trimmed text
			// and an unread count of 3.
			receive(c2, " 价格多少？ ", time, "0");
		}
		main.sendBroadcast(new Intent("cn.lantavik.bmp.ACTION_MSG_TOPIC_UPDATE"));
		waitFor(() -> messages(lv) == 3);
		assertEquals(View.GONE, none.getVisibility());
		screenshot(main, "message-tab");

		// Expected order: C002 first (5 minutes ago, 3 unread), then C001 (30 minutes ago, read,
		// so the count is invisible), then C004 last despite the newest message, with its title
		// shown.
		View first = row(lv, 0);
		assertEquals("李四", text(first, R.id.textView1));
		assertEquals("价格多少？", text(first, R.id.textView2));
		assertEquals(time.substring(11, 16), text(first, R.id.date));
		assertEquals("3", text(first, R.id.count));
		View second = row(lv, 1);
		assertEquals("张三", text(second, R.id.textView1));
		assertEquals(View.INVISIBLE, second.findViewById(R.id.count).getVisibility());
		View third = row(lv, 2);
		assertEquals("赵六", text(third, R.id.textView1));
		assertEquals(View.VISIBLE, third.findViewById(R.id.title).getVisibility());

		// 点一行打开聊天
		lv.performItemClick(second, lv.getHeaderViewsCount() + 1, 0);
		Intent chat = nextStarted(main);
		assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("C001", ((MsgTopic) chat.getSerializableExtra("topic")).getMemberId());

		// 长按一行：删除该聊天，它的消息也都算已读
		lv.getOnItemLongClickListener().onItemLongClick(lv, first, lv.getHeaderViewsCount(), 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		screenshot(main, "message-tab-delete");
		TextView item = (TextView) dialog.findViewById(R.id.tv_item);
		assertEquals("删除该聊天", item.getText().toString());
		item.performClick();
		// Deleting the C002 conversation leaves two rows and drops the main badge to 1. R5, one of
		// C002's messages, is then stored as read.
		assertFalse(dialog.isShowing());
		waitFor(() -> messages(lv) == 2);
		assertEquals("张三", text(row(lv, 0), R.id.textView1));
		final TextView mark = (TextView) main.findViewById(R.id.mark_msg);
		waitFor(() -> "1".equals(mark.getText().toString()));
		assertEquals("1", stored("R5").getIsRead());
	}

	// ---------- 2 聊天界面 ----------

	@Test
	public void chatShowsLatestMessagesOlderOnPullAndCallDialog() throws Exception {
		MainFragmentActivity main = login();
		MemberInfo c1 = saveMember("C001");
		// 25 messages one minute apart: 消息1 is the oldest (59 minutes ago) and 消息25 the newest (35
		// minutes ago).
		for (int i = 1; i <= 25; i++) {
			receive(c1, "消息" + i, minutesAgo(60 - i), "0");
		}
		final IMChatActivity chat = openChat(main, "C001");
		assertEquals("张三", text(chat.getWindow().getDecorView(), R.id.nav_tv_title));
		final ListView lv = (ListView) chat.findViewById(R.id.single_chat_listview);
		// Only the newest 20 are loaded, so the first row is 消息6 (25 - 20 + 1).
		assertEquals(20, messages(lv));
		assertEquals("消息6", ((NewMsg) lv.getAdapter().getItem(lv.getHeaderViewsCount())).getText());
		// Opening the chat marks all of its unread messages as read.
		waitFor(() -> NewMsgDao.getInstance(chat).getAllUnReadCount(BMPAppManager.getLoginId()) == 0);

		// 下拉加载更早的消息
		screenshot(chat, "chat");
		// After scrolling to the top, a press at y=100 moves down to 460 (a 360 px drag) and is
		// released there. This pull loads the 5 older messages, giving 25 rows with 消息1 first.
		lv.setSelection(0);
		screenshot(chat, "chat-top");
		int[] ys = { 100, 130, 160, 460 };
		for (int i = 0; i < ys.length; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 460, 0));
		waitFor(() -> messages(lv) == 25);
		assertEquals("消息1", ((NewMsg) lv.getAdapter().getItem(lv.getHeaderViewsCount())).getText());

		// 打电话：客户头像、姓名、电话，拨打
		assertEquals(View.VISIBLE, chat.findViewById(R.id.nav_right_img).getVisibility());
		// The second nav button opens the call dialog, and its call button starts ACTION_DIAL,
		// which only fills in the dialer.
		chat.findViewById(R.id.nav_right_img_2).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertTrue(call.isShowing());
		assertEquals("张三", text(call.getWindow().getDecorView(), R.id.fname));
		assertEquals("13900000001", text(call.getWindow().getDecorView(), R.id.fphone));
		call.findViewById(R.id.call_phone).performClick();
		Intent dial = nextStarted(chat);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());

		// 客户资料
		chat.findViewById(R.id.nav_right_img).performClick();
		Intent info = nextStarted(chat);
		assertEquals(MemberInfoAct.class.getName(), info.getComponent().getClassName());
		assertEquals("C001", info.getStringExtra("memberId"));
		assertTrue(chat.isFinishing());
	}

	private static int messages(ListView lv) {
		// Counts data rows only: the adapter count minus headers and footers.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static NewMsg last(ListView lv) {
		return (NewMsg) lv.getAdapter().getItem(lv.getHeaderViewsCount() + messages(lv) - 1);
	}

	/** 输入并点发送 */
	private static void send(IMChatActivity chat, String text) throws Exception {
		((EditText) chat.findViewById(R.id.base_chat_et_msg)).setText(text);
		// tap clears the click guard, so sends in quick succession are not dropped.
		tap(chat.findViewById(R.id.base_chat_btn_send));
	}

	// ---------- 3 发文字 ----------

	@Test
	public void sendTextShowsSendingThenSent() throws Exception {
		MainFragmentActivity main = login();
		receive(saveMember("C001"), "在吗", minutesAgo(3), "0");
		final IMChatActivity chat = openChat(main, "C001");
		final ListView lv = (ListView) chat.findViewById(R.id.single_chat_listview);
		EditText input = (EditText) chat.findViewById(R.id.base_chat_et_msg);

		// Whitespace-only input is refused with a toast.
		send(chat, "   ");
		assertEquals("请输入内容后再发送。", ShadowToast.getTextOfLatestToast());
		StringBuilder longText = new StringBuilder();
		// 501 characters are refused. The text stays in the input and nothing is added, so the
		// list still holds only the one incoming message.
		for (int i = 0; i < 501; i++) {
			longText.append('字');
		}
		send(chat, longText.toString());
		assertEquals("发送消息内容超长，请分条发送。", ShadowToast.getTextOfLatestToast());
		assertEquals(501, input.getText().length());
		assertEquals(1, messages(lv));

		send(chat, "您好，沙发今天到货");
		// Straight after the tap, the new message is last and stored with "#", and the input is
		// cleared. Its row, at the header offset plus 1 after the incoming message, shows the
		// progress bar.
		final NewMsg sent = last(lv);
		assertEquals("您好，沙发今天到货", sent.getText());
		assertEquals("#", stored(sent.getMsgId()).getStatus());
		assertEquals("", input.getText().toString());
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.chat_progressbar).getVisibility());
		screenshot(chat, "chat-sending");

		// Both the stored row and the list item must reach "1" before the row is checked again.
		waitFor(() -> "1".equals(stored(sent.getMsgId()).getStatus()) && "1".equals(last(lv).getStatus()));
		assertEquals("您好，沙发今天到货", chats("C001").get(0).get("content").getAsString());
		row = lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, null, lv);
		assertEquals(View.GONE, row.findViewById(R.id.chat_progressbar).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.chat_send_err).getVisibility());
		screenshot(chat, "chat-sent");

		// 平台助手店店君（收到它的消息时存下的客户）：不能发语音，文字走店店君的接口
		MemberInfo ddjun = new MemberInfo();
		ddjun.setLoginId(BMPAppManager.getLoginId());
		ddjun.setCustId("ddjun");
		ddjun.setCustName("店店君");
		ddjun.setHaveAction("Y");
		ddjun.setIsFans("Y");
		ddjun.setMemberType(-1);
		MemberInfoDao.getInstance(main).updateOrInsert(ddjun);
		receive(ddjun, "欢迎使用店店客来", minutesAgo(1), "0");
		final IMChatActivity ddjunChat = openChat(main, "ddjun");
		assertEquals(View.GONE, ddjunChat.findViewById(R.id.base_chat_ic_mic).getVisibility());
		assertEquals(View.GONE, ddjunChat.findViewById(R.id.nav_right_img).getVisibility());
		send(ddjunChat, "怎么添加客户？");
		final NewMsg toDdjun = last((ListView) ddjunChat.findViewById(R.id.single_chat_listview));
		waitFor(() -> "1".equals(stored(toDdjun.getMsgId()).getStatus()));
		assertEquals("怎么添加客户？", chats("ddjun").get(0).get("content").getAsString());
	}

	@Test
	public void sendRefusedForTakenOrExpiredCustomer() throws Exception {
		MainFragmentActivity main = login();
		// C005 已归另一位店员
		receive(saveMember("C005"), "你好", minutesAgo(3), "0");
		receive(saveMember("C004"), "你好", minutesAgo(2), "0");
		// Sending to C005 ends with status "0" and a toast naming the customer. The local member's
		// haveAction becomes N, and nothing reaches the stub's chats.
		IMChatActivity chat = openChat(main, "C005");
		send(chat, "在的");
		final NewMsg taken = last((ListView) chat.findViewById(R.id.single_chat_listview));
		waitFor(() -> "0".equals(stored(taken.getMsgId()).getStatus()));
		// idle lets the toast posted with the failure reach the main thread before it is read.
		idle();
		assertEquals("孙七已与其他店员对话，无法与其聊天", ShadowToast.getTextOfLatestToast());
		assertEquals("N", MemberInfoDao.getInstance(main).getMemberByCustId(BMPAppManager.getLoginId(), "C005")
				.getHaveAction());
		assertTrue(chats("C005").isEmpty());
		screenshot(chat, "chat-taken");

		// The live stub record gets an expired flag. The finally block removes it because the stub
		// carries over into later tests.
		JsonObject c4 = server.find("customers", "custId", "C004");
		c4.addProperty("expired", "Y");
		try {
			chat = openChat(main, "C004");
			send(chat, "在的");
			final NewMsg expired = last((ListView) chat.findViewById(R.id.single_chat_listview));
			waitFor(() -> "0".equals(stored(expired.getMsgId()).getStatus()));
			idle();
			assertEquals("赵六该客户已过期，无法与其聊天", ShadowToast.getTextOfLatestToast());
			assertEquals("N", MemberInfoDao.getInstance(main).getMemberByCustId(BMPAppManager.getLoginId(), "C004")
					.getHaveAction());
		} finally {
			c4.remove("expired");
		}
	}

	// ---------- 4 常用语 ----------

	@Test
	public void phraseFillsInput() throws Exception {
		MainFragmentActivity main = login();
		receive(saveMember("C001"), "在吗", minutesAgo(3), "0");
		IMChatActivity chat = openChat(main, "C001");
		chat.findViewById(R.id.common_func).performClick();
		final ListView phrases = (ListView) chat.findViewById(R.id.common_list);
		waitFor(() -> phrases.getVisibility() == View.VISIBLE);
		screenshot(chat, "chat-phrase");
		// Takes the second phrase. Clicking row 1 puts it in the input, shows the send button and
		// hides the list; nothing is sent, so one message remains.
		String phrase = chat.getResources().getStringArray(R.array.phrase)[1];
		phrases.performItemClick(phrases.getAdapter().getView(1, null, phrases), 1, 1);
		assertEquals(phrase, ((EditText) chat.findViewById(R.id.base_chat_et_msg)).getText().toString());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.base_chat_btn_send).getVisibility());
		assertEquals(View.GONE, phrases.getVisibility());
		idle();
		assertEquals(1, messages((ListView) chat.findViewById(R.id.single_chat_listview)));
	}

	// ---------- 5 发图片 ----------

	/** 手机的媒体库：相册里的图片 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Filled by the test before the provider is created. Position i gives the row _ID i+1.
		 */
		static final List<File> images = new ArrayList<File>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// One row per image for the requested columns: _ID is i+1, DATA is the file path, and
			// any other column gets the parent directory name. Thumbnail queries get an empty
			// cursor. IMG_1.png in DCIM/Camera gives _ID "1" and the name "Camera".
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < images.size() && !uri.getPath().contains("thumbnails"); i++) {
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					row[c] = projection[c].equals(MediaStore.Images.Media._ID) ? String.valueOf(i + 1)
							: projection[c].equals(MediaStore.Images.Media.DATA) ? images.get(i).getPath()
							: images.get(i).getParentFile().getName();
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		/** 媒体库扫描新文件（相机的输出文件arg），回复它的地址 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Ignores the method name and returns a file URI for the path in arg under
			// EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			// The remaining operations return null or 0 and change nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** 上传到服务端替身的文件内容 */
	private static byte[] uploaded(JsonObject chat) throws Exception {
		String url = chat.get("url").getAsString();
		// The stored upload is named after the last path segment of the recorded url, so
		// ".../x.png" is read from uploads/x.png.
		return Files.readAllBytes(new File(server.uploads, url.substring(url.lastIndexOf('/') + 1)).toPath());
	}

	private static File copy(String dataFile, File to) throws Exception {
		to.getParentFile().mkdirs();
		// Copies a fixture from stubs/server/files, creating parent directories and overwriting
		// any existing file.
		Files.copy(new File("stubs/server/files", dataFile).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return to;
	}

	@Test
	public void sendPicturesFromAlbumAndCamera() throws Exception {
		// Storage is mounted and the provider is registered under the "media" authority before
		// login, so the album screen can query it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		MediaProvider.images.clear();
		MediaProvider.images.add(copy("head_c2.png", new File(camera, "IMG_1.png")));
		MediaProvider.images.add(copy("head_c3.png", new File(camera, "IMG_2.png")));
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		MainFragmentActivity main = login();
		receive(saveMember("C001"), "有图片吗", minutesAgo(3), "0");
		IMChatActivity chat = openChat(main, "C001");

		// 更多 -> 图片：相册目录 -> 目录里的图片，选两张发送
		chat.findViewById(R.id.base_chat_ic_more).performClick();
		GridView func = (GridView) chat.findViewById(R.id.base_chat_func);
		assertEquals(View.VISIBLE, func.getVisibility());
		screenshot(chat, "chat-more");
		// Item 0 of the more grid opens the album, and item 1 (used later) starts the camera.
		func.performItemClick(func.getAdapter().getView(0, null, func), 0, 0);
		ActivityController<LookImageActivity> albumController = openController(chat);
		LookImageActivity album = albumController.get();
		final ListView buckets = (ListView) album.findViewById(R.id.buckt_list);
		waitFor(() -> buckets.getAdapter() != null);
		View bucket = buckets.getAdapter().getView(0, null, buckets);
		assertEquals("Camera", text(bucket, R.id.name));
		assertEquals("2", text(bucket, R.id.count));
		screenshot(album, "album");
		buckets.performItemClick(bucket, 0, 0);
		ImageGridActivity grid = open(album);
		GridView images = (GridView) grid.findViewById(R.id.gridview);
		// Positions 0 and 1 are selected without views, and the button then reads "发送(2)".
		images.performItemClick(null, 0, 0);
		images.performItemClick(null, 1, 1);
		assertEquals("发送(2)", text(grid.getWindow().getDecorView(), R.id.submit_btn));
		screenshot(grid, "album-grid");
		grid.findViewById(R.id.submit_btn).performClick();
		assertTrue(grid.isFinishing());
		// The album finishes only after this pause and resume, which follow the grid's submit.
		albumController.pause().resume();
		assertTrue(album.isFinishing());
		waitFor(() -> chats("C001").size() == 2);
		// The stub records pictures with msgType "4". Each upload must match its source file byte
		// for byte.
		assertEquals("4", chats("C001").get(0).get("msgType").getAsString());
		assertArrayEquals(Files.readAllBytes(MediaProvider.images.get(0).toPath()), uploaded(chats("C001").get(0)));
		assertArrayEquals(Files.readAllBytes(MediaProvider.images.get(1).toPath()), uploaded(chats("C001").get(1)));
		final ListView lv = (ListView) chat.findViewById(R.id.single_chat_listview);
		// Three rows: the incoming message plus two pictures, with the last shown as [图片].
		waitFor(() -> messages(lv) == 3 && "1".equals(last(lv).getStatus()));
		assertEquals("[图片]", last(lv).getText());

		// 拍照：相机把照片写到给它的文件，回来后压缩、发送
		func.performItemClick(func.getAdapter().getView(1, null, func), 1, 1);
		ShadowActivity.IntentForResult capture = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		File photo = new File(((Uri) capture.intent.getParcelableExtra("output")).getPath());
		copy("head_c4.png", photo);
		shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK, null);
		waitFor(() -> chats("C001").size() == 3 && messages(lv) == 4 && "1".equals(last(lv).getStatus()));
		// The message's media path is the camera file itself.
		assertEquals(photo.getPath(), last(lv).getMediaPath());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), uploaded(chats("C001").get(2)));
		screenshot(chat, "chat-pictures");
	}

	// ---------- 6 语音 ----------

	private static void touch(View view, int action, int y) {
		// Down time and event time are both 0 and x is fixed at 10; only the action and y vary.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	/** 按住超过0.5秒开始录音，录音写到文件（这里写入AMR格式的内容，约1秒） */
	private static byte[] startRecording(IMChatActivity chat, View talk, int y) throws Exception {
		// After the press, the looper clock advances 600 ms, past the hold delay, so recording
		// begins and fileSavePath is set. The file is then overwritten with a "#!AMR\n" header and
		// 55 blocks of 32 bytes (0x3C followed by 31 zeros), and those bytes are returned for
		// comparison with the upload.
		touch(talk, MotionEvent.ACTION_DOWN, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ByteArrayOutputStream amr = new ByteArrayOutputStream();
		amr.write("#!AMR\n".getBytes("ISO-8859-1"));
		for (int i = 0; i < 55; i++) {
			amr.write(0x3C);
			amr.write(new byte[31]);
		}
		Files.write(new File(chat.fileSavePath).toPath(), amr.toByteArray());
		return amr.toByteArray();
	}

	@Test
	public void holdToRecordVoiceReleaseToSend() throws Exception {
		MainFragmentActivity main = login();
		receive(saveMember("C001"), "在吗", minutesAgo(3), "0");
		IMChatActivity chat = openChat(main, "C001");
		final ListView lv = (ListView) chat.findViewById(R.id.single_chat_listview);
		chat.findViewById(R.id.base_chat_ic_mic).performClick();
		View talk = chat.findViewById(R.id.base_chat_input_amr);
		assertEquals(View.VISIBLE, talk.getVisibility());
		View voice = chat.findViewById(R.id.voice_layout);
		TextView hint = (TextView) chat.findViewById(R.id.voice_text);
		// bottom is 10 px above the screen's lower edge. top, at half height, is far enough up to
		// count as a slide to cancel.
		int screen = chat.getResources().getDisplayMetrics().heightPixels;
		int bottom = screen - 10;
		int top = screen / 2;

		// 按住说话，上滑提示松开取消，滑回来松开发送
		byte[] amr = startRecording(chat, talk, bottom);
		assertEquals(View.VISIBLE, voice.getVisibility());
		assertEquals("手指上滑，取消发送", hint.getText().toString());
		screenshot(chat, "chat-voice");
		touch(talk, MotionEvent.ACTION_MOVE, top);
		assertEquals("松开手指，取消发送", hint.getText().toString());
		touch(talk, MotionEvent.ACTION_MOVE, bottom);
		// A real 1.1 s sleep, because recording length is measured in wall time; the third case
		// shows what happens when it stays under a second.
		Thread.sleep(1100);
		touch(talk, MotionEvent.ACTION_UP, bottom);
		assertEquals(View.GONE, voice.getVisibility());
		waitFor(() -> chats("C001").size() == 1 && "1".equals(last(lv).getStatus()));
		// The stub records voice with msgType "2", and the stored item has mediaSize "1".
		assertEquals("2", chats("C001").get(0).get("msgType").getAsString());
		assertArrayEquals(amr, uploaded(chats("C001").get(0)));
		assertEquals("[语音]", last(lv).getText());
		assertEquals("1", last(lv).getMediaSize());
		screenshot(chat, "chat-voice-sent");

		// 上滑松开：取消，录音删除
		startRecording(chat, talk, bottom);
		File cancelled = new File(chat.fileSavePath);
		Thread.sleep(1100);
		touch(talk, MotionEvent.ACTION_MOVE, top);
		touch(talk, MotionEvent.ACTION_UP, top);
		// Sliding up before releasing cancels the recording and deletes its file.
		assertFalse(cancelled.exists());

		// 不到1秒：录音时间太短
		startRecording(chat, talk, bottom);
		File tooShort = new File(chat.fileSavePath);
		// Releasing at once shows the too-short hint and keeps the overlay visible. After 300 ms
		// and idle, there are still 2 rows and 1 stub record, so nothing was sent.
		touch(talk, MotionEvent.ACTION_UP, bottom);
		assertEquals("录音时间太短", hint.getText().toString());
		assertEquals(View.VISIBLE, voice.getVisibility());
		assertFalse(tooShort.exists());
		screenshot(chat, "chat-voice-short");
		Thread.sleep(300);
		idle();
		assertEquals(2, messages(lv));
		assertEquals(1, chats("C001").size());
	}

	/** 录音工具：可以用不了（没有录音权限），记下读音量和停止的次数 */
	static class Mic extends MediaRecordUtil {
		/**
		 * When true, start throws as if the microphone were refused.
		 */
		boolean denied;
		/**
		 * Counts getAmplitude calls, so tests can see whether volume polling stopped.
		 */
		int polls;
		/**
		 * Counts stop calls, so tests can see whether the recording was stopped.
		 */
		int stops;

		@Override
		public void start(String path) throws Exception {
			if (denied) {
				throw new RuntimeException("没有录音权限");
			}
			super.start(path);
		}

		@Override
		public void stop() {
			stops++;
			super.stop();
		}

		@Override
		public double getAmplitude() {
			polls++;
			return super.getAmplitude();
		}
	}

	@Test
	public void recordingStopsWhenMicUnavailableOrChatClosed() throws Exception {
		login();
		receive(saveMember("C001"), "在吗", minutesAgo(3), "0");
		Mic mic = new Mic();
		// Replaces the private MediaRecordUtil singleton so the chat uses Mic; resetApp sets it
		// back to null after the test.
		Field instance = MediaRecordUtil.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, mic);
		ActivityController<IMChatActivity> controller = chatController("C001");
		IMChatActivity chat = controller.get();
		chat.findViewById(R.id.base_chat_ic_mic).performClick();
		View talk = chat.findViewById(R.id.base_chat_input_amr);
		int bottom = chat.getResources().getDisplayMetrics().heightPixels - 10;

		// 麦克风用不了：提示，松开后不再读音量
		mic.denied = true;
		touch(talk, MotionEvent.ACTION_DOWN, bottom);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("您无法发送语音文件，如想使用本功能，请到设置中为本应用启用麦克风", ShadowToast.getTextOfLatestToast());
		touch(talk, MotionEvent.ACTION_UP, bottom);
		int polls = mic.polls;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(polls, mic.polls);

		// 录音中关掉聊天：录音停止，不再读音量
		mic.denied = false;
		// Polls rise while recording. Destroying the chat must call stop and end polling.
		touch(talk, MotionEvent.ACTION_DOWN, bottom);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(mic.polls > polls);
		int stops = mic.stops;
		controller.pause().stop().destroy();
		assertTrue(mic.stops > stops);
		polls = mic.polls;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(polls, mic.polls);
	}

	// ---------- 7 重发 ----------

	@Test
	public void resendFailedMessage() throws Exception {
		MainFragmentActivity main = login();
		receive(saveMember("C001"), "在吗", minutesAgo(3), "0");
		IMChatActivity chat = openChat(main, "C001");
		final ListView lv = (ListView) chat.findViewById(R.id.single_chat_listview);

		// 网络不通：发送失败
		BmpPrefUtil.putString(UrlConstant.KEY_SERVER_URL, "http://127.0.0.1:1/");
		UrlConstant.initUrl();
		send(chat, "您好，在的");
		final NewMsg msg = last(lv);
		waitFor(() -> "0".equals(stored(msg.getMsgId()).getStatus()) && "0".equals(last(lv).getStatus()));
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.chat_send_err).getVisibility());
		screenshot(chat, "chat-failed");

		// 网络恢复，点失败的消息重发
		BmpPrefUtil.putString(UrlConstant.KEY_SERVER_URL, server.getBaseUrl());
		UrlConstant.initUrl();
		row.findViewById(R.id.layout_staus).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否重新发送？", text(dialog.getWindow().getDecorView(), R.id.alert_text));
		dialog.findViewById(R.id.alert_confirm).performClick();
		assertEquals("#", last(lv).getStatus());
		waitFor(() -> "1".equals(stored(msg.getMsgId()).getStatus()) && "1".equals(last(lv).getStatus()));
		assertEquals("您好，在的", chats("C001").get(0).get("content").getAsString());
		assertEquals(2, messages(lv));
	}

	// ---------- 8 点消息 ----------

	@Test
	public void tapMessagesWithoutMemberStatusOrWholeSeconds() throws Exception {
		// Every media source reports a duration of 2000 ms, so the player can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		MainFragmentActivity main = login();
		// 客户表里还没有的客户发来文字和语音（语音时长不是整秒）
		MemberInfo c5 = new Gson().fromJson(server.find("customers", "custId", "C005"), MemberInfo.class);
		c5.setLoginId(BMPAppManager.getLoginId());
		receive(c5, "在吗", minutesAgo(3), "0");
		// The second message becomes a voice message ("A") with a real file and the fractional
		// size "2.5". It is written again to update its stored row.
		NewMsg voice = receive(c5, "[语音]", minutesAgo(2), "0");
		voice.setMsgType("A");
		voice.setMediaPath(copy("voice_1.amr", new File(main.getCacheDir(), "voice_1.amr")).getPath());
		voice.setMediaSize("2.5");
		NewMsgDao.getInstance(main).updateOrInsert(voice);
		// 自己发的没有发送状态的消息
		NewMsg mine = new NewMsg();
		mine.setMsgId("M1");
		mine.setLoginId(c5.getLoginId());
		mine.setMemberId("C005");
		mine.setTopicId("C005");
		mine.setMsgType("T");
		mine.setMsgFlow("me");
		mine.setText("在的");
		mine.setTimestamp(minutesAgo(1));
		NewMsgDao.getInstance(main).updateOrInsert(mine);
		IMChatActivity chat = chatController("C005").get();
		ListView lv = (ListView) chat.findViewById(R.id.single_chat_listview);
		assertEquals(3, messages(lv));

		// 点头像：不在客户表里，不打开客户资料
		row(lv, 0).findViewById(R.id.message_chat_avatar).performClick();
		assertNull(nextStarted(chat));
		assertFalse(chat.isFinishing());

		// 点语音：播放
		row(lv, 1).findViewById(R.id.chat_item_msg_layout).performClick();
		MessageListAdapter adapter = (MessageListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// mediaPlayer is private, so it is read reflectively until it exists and is playing.
		Field player = MessageListAdapter.class.getDeclaredField("mediaPlayer");
		player.setAccessible(true);
		waitFor(() -> player.get(adapter) != null && ((MediaPlayer) player.get(adapter)).isPlaying());

		// 点没有状态的消息的状态处：不提示重发
		Dialog before = ShadowDialog.getLatestDialog();
		row(lv, 2).findViewById(R.id.layout_staus).performClick();
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	// ---------- 9 上传时服务器不回应 ----------

	@Test
	public void stalledUploadTimesOutAndRetries() throws Exception {
		MainFragmentActivity main = login();
		receive(saveMember("C001"), "在吗", minutesAgo(3), "0");
		IMChatActivity chat = openChat(main, "C001");
		final ListView lv = (ListView) chat.findViewById(R.id.single_chat_listview);

		// 服务器收下上传的连接后不回应
		ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		stalled.setSoTimeout(10000);
		// Only the file upload endpoint is redirected, so other requests still reach the stub.
		UrlConstant.IM_FILE_SEND = "http://127.0.0.1:" + stalled.getLocalPort() + "/im/file/send";
		chat.findViewById(R.id.base_chat_ic_mic).performClick();
		View talk = chat.findViewById(R.id.base_chat_input_amr);
		int bottom = chat.getResources().getDisplayMetrics().heightPixels - 10;
		byte[] amr = startRecording(chat, talk, bottom);
		Thread.sleep(1100);
		touch(talk, MotionEvent.ACTION_UP, bottom);
		Socket upload = stalled.accept();

		// 服务器恢复：这次上传超时断开，重试的上传发送成功
		UrlConstant.initUrl();
		// Reads until the client closes its side after its own timeout; the 15 s read timeout
		// bounds the wait. The retried upload then reaches the stub.
		upload.setSoTimeout(15000);
		InputStream in = upload.getInputStream();
		while (in.read() != -1) {
		}
		waitFor(() -> chats("C001").size() == 1 && "1".equals(last(lv).getStatus()));
		assertArrayEquals(amr, uploaded(chats("C001").get(0)));
		upload.close();
		stalled.close();
	}
}
