/*
 * Robolectric tests that log in as a salesperson and push customer and ddjun messages through the
 * test server's push paths. They then check what the app does with them: how the messages are
 * stored, their read flags, the conversation's last-message text, the unread badge, vibration and
 * notifications, and how the chat screens show, play and save the content. Each test runs
 * loginToMain first, then pushes, then either polls storage through waitMessages or opens a chat
 * through openChat and reads rows from its adapter. AlbumProvider.saved is a static list shared by
 * every test in the JVM, so the picture test clears it before registering the provider.
 */
package cn.lantavik.bmp.ui.chatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lantavik.bmp.AppTestBase;
import cn.lantavik.bmp.R;
import cn.lantavik.bmp.bean2.MemberInfo;
import cn.lantavik.bmp.bean2.MsgTopic;
import cn.lantavik.bmp.bean2.NewMsg;
import cn.lantavik.bmp.dao2.MemberInfoDao;
import cn.lantavik.bmp.dao2.MsgTopicDao;
import cn.lantavik.bmp.dao2.NewMsgDao;
import cn.lantavik.bmp.ui.LoadingActivity;
import cn.lantavik.bmp.ui.chatting.adater.MessageListAdapter;
import cn.lantavik.bmp.ui.chatting.view.ContentAct;
import cn.lantavik.bmp.ui.chatting.view.IMChatActivity;
import cn.lantavik.bmp.ui.chatting.view.ViewPagerActivity;
import cn.lantavik.bmp.ui.home.MainFragmentActivity;
import cn.lantavik.bmp.ui.user.view.MsgNotifyActivity;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 接收消息：从登录开始，客户或店店君的消息经服务端替身推送，存储、计数、通知
 */
public class ReceiveMessageTest extends AppTestBase {

	/** 从登录界面用手机号登录，进入主界面（云通讯已连接） */
	static MainFragmentActivity loginToMain() throws Exception {
		// The login result is passed to start as the launch input for the main screen. Every later
		// query in this class reads data under login id S1001.
		return start(MainFragmentActivity.class, loginByPhone("13800000001", "123456"));
	}

	static List<NewMsg> messages(String memberId) {
		// Customer conversations are keyed by custId, and ddjun messages are stored under the
		// member id "ddjun", as the tests below query them.
		return NewMsgDao.getInstance(RuntimeEnvironment.getApplication()).findAllMsg("S1001", memberId);
	}

	/** 等到该会话有 n 条消息，且图片、语音、图文封面都已下载 */
	static List<NewMsg> waitMessages(final String memberId, final int n) throws Exception {
		// done() is polled until it returns true. A conversation counts as ready only when every
		// message that carries a file already has its local path.
		waitFor(new Condition() {
			@Override
			public boolean done() {
				List<NewMsg> list = messages(memberId);
				for (NewMsg m : list) {
					if ("IAG".contains(m.getMsgType()) && m.getMediaPath() == null) {
						return false;
					}
				}
				// The check is ">=" rather than "==", so callers assert the exact size themselves.
				return list.size() >= n;
			}
		});
		// The list is read again after the wait so the caller gets fresh rows, including the media
		// paths that satisfied the condition.
		return messages(memberId);
	}

	@Test
	public void customerAndDdjunMessagesAreStoredCountedAndAnnounced() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MainFragmentActivity main = loginToMain();
		// 新关注的客户 C010 没有动态，本地还没有：第一条消息也要存下
		server.list("customers").add(JsonParser.parseString("{\"custId\": \"C010\", \"openId\": \"oWx010\", "
				+ "\"orgId\": \"D1001\", \"storeId\": \"ST10013\", \"salerId\": \"S1001\", \"custName\": \"周八\", "
				+ "\"wxNiceName\": \"八哥\", \"imgUrl\": \"files/head_c2.png\", \"isMember\": \"N\"}"));
		// The list is declared outside the try block because it is reused for the ddjun checks
		// after C010 is removed.
		List<NewMsg> list;
		// The finally block removes C010 from the server's customer list even if an assertion
		// fails, so later tests see the original customers.
		try {
			// pushType 1, 2 and 3 are text, picture and voice, and their push order is the order
			// asserted below: T, I, A.
			push("im/push/customer", "{\"custId\":\"C010\",\"pushType\":1,\"text\":\"你好，沙发还有货吗\"}");
			push("im/push/customer", "{\"custId\":\"C010\",\"pushType\":2,\"file\":\"photo_1.png\"}");
			push("im/push/customer", "{\"custId\":\"C010\",\"pushType\":3,\"file\":\"voice_1.amr\"}");
			list = waitMessages("C010", 3);
			assertEquals(3, list.size());
			assertEquals("T", list.get(0).getMsgType());
			assertEquals("你好，沙发还有货吗", list.get(0).getText());
			assertEquals("I", list.get(1).getMsgType());
			assertTrue(new File(list.get(1).getMediaPath()).length() > 0);
			assertEquals("A", list.get(2).getMsgType());
			assertEquals("3", list.get(2).getMediaSize());
			for (NewMsg m : list) {
				// "ohter" is the flow value for incoming messages. isRead is "0" because no chat
				// with C010 is open.
				assertEquals("ohter", m.getMsgFlow());
				assertEquals("0", m.getIsRead());
			}
			MemberInfo member = MemberInfoDao.getInstance(app).getMemberByCustId("S1001", "C010");
			assertEquals("周八", member.getCustName());
			assertEquals("oWx010", member.getOpenId());
			// haveAction turns "Y" after the first message, even though C010 had no dynamics.
			assertEquals("Y", member.getHaveAction());
			// The topic's last-message text is a placeholder for the newest message, which here is
			// the voice message.
			assertEquals("[语音]", MsgTopicDao.getInstance(app).getMsgTopicById("S1001", "C010").getLastMsg());
			// 新客户：客户列表和动态数随之刷新
			boolean memberUpdate = false;
			// Every broadcast sent during the test is scanned, and one member-update action is
			// enough.
			for (Intent i : shadowOf(app).getBroadcastIntents()) {
				memberUpdate |= "cn.lantavik.bmp.ACTION_MEMBER_UPDATE".equals(i.getAction());
			}
			assertTrue(memberUpdate);
		} finally {
			server.list("customers").remove(server.find("customers", "custId", "C010"));
		}

		// ddjun pushes carry salerId instead of custId. msgType 1 is text and 7 is an article.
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
		// For articles, the last-message text is the article tag followed by the title.
		assertEquals("[图文]冬季新品", MsgTopicDao.getInstance(app).getMsgTopicById("S1001", "ddjun").getLastMsg());

		// 主界面消息角标跟着未读数；前台收到时按设置震动，不出通知
		idle();
		TextView mark = (TextView) main.findViewById(R.id.mark_msg);
		// The badge shows 5: the 3 unread customer messages plus the 2 unread ddjun messages.
		assertEquals("5", mark.getText().toString());
		assertEquals(5, NewMsgDao.getInstance(app).getAllUnReadCount("S1001"));
		// The shadow reports the last vibration length. The main screen is in the foreground, so
		// the phone vibrates and no notification is posted.
		assertEquals(600, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void backgroundMessageShowsNotificationAsSwitchesSayAndOpeningClearsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		loginToMain();
		// 消息提醒界面关掉声音
		MsgNotifyActivity settings = start(MsgNotifyActivity.class, null);
		((CheckBox) settings.findViewById(R.id.voice_switch)).setChecked(false);
		// The app is marked as in the background before the push, which is the case where a
		// notification is expected.
		setForeground(false);
		push("im/push/customer", "{\"custId\":\"C002\",\"pushType\":1,\"text\":\"在吗\"}");
		waitMessages("C002", 1);
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's content text is the new-message prefix followed by the message text.
		assertEquals("新消息：在吗", shadowOf(n).getContentText().toString());
		// defaults equals DEFAULT_VIBRATE alone because the sound switch was turned off above.
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);

		// 打开应用（点通知回到启动页）时清除通知
		setForeground(true);
		// Starting the launch screen while in the foreground must cancel the pending notification.
		start(LoadingActivity.class, null);
		assertEquals(0, shadowOf(nm).size());

		// 关掉消息提醒后不再通知
		((CheckBox) settings.findViewById(R.id.notify_switch)).setChecked(false);
		setForeground(false);
		push("im/push/customer", "{\"custId\":\"C002\",\"pushType\":1,\"text\":\"还在吗\"}");
		waitMessages("C002", 2);
		// The message is still stored, as waitMessages shows, but no notification is posted.
		assertEquals(0, shadowOf(nm).size());
	}

	// ---------- 聊天界面里（message 分支的聊天界面） ----------

	/** 主界面消息页的会话列表 */
	static ListView topics(MainFragmentActivity main) throws Exception {
		// The list comes from the message tab's fragment view, so that fragment must already be
		// created.
		return (ListView) messageTab(main).getView().findViewById(R.id.lv);
	}

	/** 会话列表里该客户的位置（含列表头），没有时为-1 */
	static int position(ListView lv, String memberId) {
		// Positions include list headers, so the loop starts after them and returns an adapter
		// position that performItemClick accepts.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item instanceof MsgTopic
					&& memberId.equals(((MsgTopic) item).getMemberId())) {
				return i;
			}
		}
		return -1;
	}

	/** 从消息页打开和该客户的聊天 */
	static IMChatActivity openChat(MainFragmentActivity main, String memberId) throws Exception {
		final ListView lv = topics(main);
		// The conversation list refreshes asynchronously after a push or login, so the code waits
		// for the row before clicking it.
		waitFor(() -> position(lv, memberId) >= 0);
		int p = position(lv, memberId);
		// The clicked row is a fresh view from getView. The intent main starts in response is then
		// used to launch the chat screen.
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, 0);
		return start(IMChatActivity.class, nextStarted(main));
	}

	static MessageListAdapter chatAdapter(IMChatActivity chat) {
		ListView lv = (ListView) chat.findViewById(R.id.single_chat_listview);
		// The chat list wraps its adapter in a HeaderViewListAdapter. Unwrapping it makes indices
		// count messages only, with no header offset.
		return (MessageListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** 聊天列表第i条消息的一行 */
	static View chatRow(IMChatActivity chat, int i) {
		ListView lv = (ListView) chat.findViewById(R.id.single_chat_listview);
		// A null convertView builds a detached row. Click handlers bound by the adapter still run
		// on it.
		return chatAdapter(chat).getView(i, null, lv);
	}

	@Test
	public void receivedMessagesShowAtOnceInConversationListAndOpenChat() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MainFragmentActivity main = loginToMain();
		ListView lv = topics(main);
		push("im/push/customer", "{\"custId\":\"C001\",\"pushType\":1,\"text\":\"你好\"}");
		// A push alone must add the C001 topic to the list that is already shown, with its text
		// and an unread count of 1.
		waitFor(() -> position(lv, "C001") >= 0);
		View row = lv.getAdapter().getView(position(lv, "C001"), null, lv);
		assertEquals("你好", ((TextView) row.findViewById(R.id.textView2)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.count)).getText().toString());

		// 打开的聊天里立即出现，记为已读
		IMChatActivity chat = openChat(main, "C001");
		MessageListAdapter adapter = chatAdapter(chat);
		push("im/push/customer", "{\"custId\":\"C001\",\"pushType\":2,\"file\":\"photo_1.png\"}");
		// While the chat is open, the adapter gains the picture in place. The wait also covers its
		// download.
		waitFor(() -> adapter.getCount() == 2 && ((NewMsg) adapter.getItem(1)).getMediaPath() != null);
		// The message is stored as read ("1") because its conversation is open.
		assertEquals("1", waitMessages("C001", 2).get(1).getIsRead());
		// 和客户聊天时店店君的图文不算已读
		push("im/push/ddjun", "{\"salerId\":\"S1001\",\"msgType\":7,\"title\":\"冬季新品\",\"file\":\"cover_1.png\"}");
		waitMessages("ddjun", 1);
		idle();
		assertEquals(2, adapter.getCount());
		assertEquals(1, NewMsgDao.getInstance(app).getAllUnReadCount("S1001"));
		// The C001 chat is closed first so the next openChat starts a new chat screen from the
		// main screen.
		chat.finish();

		// 店店君的聊天打开时收到的文字也是已读
		IMChatActivity ddjun = openChat(main, "ddjun");
		push("im/push/ddjun", "{\"salerId\":\"S1001\",\"msgType\":1,\"content\":\"今日客流提醒\"}");
		waitFor(() -> chatAdapter(ddjun).getCount() == 2);
		assertEquals("今日客流提醒", ((NewMsg) chatAdapter(ddjun).getItem(1)).getText());
		assertEquals(0, NewMsgDao.getInstance(app).getAllUnReadCount("S1001"));
		screenshot(ddjun, "receive-ddjun-chat");
	}

	@Test
	public void articleCardShowsDownloadedCoverAndOpensArticlePage() throws Exception {
		MainFragmentActivity main = loginToMain();
		push("im/push/ddjun", "{\"salerId\":\"S1001\",\"msgType\":1,\"content\":\"今日客流提醒\"}");
		push("im/push/ddjun", "{\"salerId\":\"S1001\",\"msgType\":7,\"title\":\"冬季新品\",\"digest\":\"实木沙发上新\","
				+ "\"originalUrl\":\"http://example.com/a/1\",\"file\":\"cover_1.png\"}");
		waitMessages("ddjun", 2);
		IMChatActivity chat = openChat(main, "ddjun");
		MessageListAdapter adapter = chatAdapter(chat);
		// 图文和文字各用自己的行布局
		assertTrue(adapter.getItemViewType(0) != adapter.getItemViewType(1));
		View card = chatRow(chat, 1);
		assertEquals("冬季新品", ((TextView) card.findViewById(R.id.tuwen_titile)).getText().toString());
		Bitmap cover = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.tuwen_coverUrl)).getDrawable()).getBitmap();
		// The first pixel is compared with a fixed ARGB color to show that the bound cover bitmap
		// was loaded from the downloaded image.
		assertEquals(0xff5cb85c, cover.getPixel(0, 0));
		screenshot(chat, "receive-article-card");

		// Tapping the card starts the article page, which shows the title and loads originalUrl in
		// its WebView.
		card.findViewById(R.id.twRel).performClick();
		ContentAct page = start(ContentAct.class, nextStarted(chat));
		assertEquals("冬季新品", ((TextView) page.findViewById(R.id.nav_tv_title)).getText().toString());
		assertEquals("http://example.com/a/1", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		screenshot(page, "receive-article-page");
	}

	/** 相册（系统媒体库）的替身：保存的图片写到文件 */
	public static class AlbumProvider extends ContentProvider {
		/**
		 * Ids are 1-based: an item's id is the list size right after it is added, and openFile and
		 * query subtract 1 to get the index back.
		 */
		static final List<File> saved = new ArrayList<File>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// For example, the first insert adds album_0.jpg at index 0 and returns the uri with
			// id 1.
			saved.add(new File(getContext().getCacheDir(), "album_" + saved.size() + ".jpg"));
			return ContentUris.withAppendedId(uri, saved.size());
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// MODE_CREATE lets the app's first write create the empty file that insert only named.
			return ParcelFileDescriptor.open(saved.get((int) ContentUris.parseId(uri) - 1),
					ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor returns one DATA row with the file path, whatever projection or selection
			// is asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {saved.get((int) ContentUris.parseId(uri) - 1).getPath()});
			return cursor;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// update reports one changed row and delete reports none, without touching any file.
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	@Test
	public void pictureViewerPagesFromTappedPictureAndSavesToAlbum() throws Exception {
		// The static list is cleared because it keeps files from any earlier test in the same JVM.
		AlbumProvider.saved.clear();
		// The provider is registered under the media store authority, so the app's album inserts
		// and queries reach it.
		Robolectric.setupContentProvider(AlbumProvider.class, MediaStore.AUTHORITY);
		MainFragmentActivity main = loginToMain();
		push("im/push/customer", "{\"custId\":\"C001\",\"pushType\":2,\"file\":\"photo_1.png\"}");
		push("im/push/customer", "{\"custId\":\"C001\",\"pushType\":1,\"text\":\"这两款哪个好\"}");
		push("im/push/customer", "{\"custId\":\"C001\",\"pushType\":2,\"file\":\"photo_2.png\"}");
		waitMessages("C001", 3);
		IMChatActivity chat = openChat(main, "C001");
		screenshot(chat, "receive-customer-chat");
		// Row 2 is the second picture. The viewer counts only the 2 pictures, not the text between
		// them, so it opens at "2/2".
		chatRow(chat, 2).findViewById(R.id.chat_item_msg_layout).performClick();
		ViewPagerActivity viewer = start(ViewPagerActivity.class, nextStarted(chat));
		TextView title = (TextView) viewer.findViewById(R.id.tvTitle);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("2/2", title.getText().toString());
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewer);
		// The page is changed without animation, so the title reads "1/2" immediately.
		pager.setCurrentItem(0, false);
		assertEquals("1/2", title.getText().toString());
		screenshot(viewer, "receive-picture-viewer");

		// The more button opens a popup, and tapping its content view saves the current picture
		// through the provider.
		viewer.findViewById(R.id.moreBtn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.contentView).performClick();
		assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
		// Exactly one file was inserted, and it was written with image data.
		assertEquals(1, AlbumProvider.saved.size());
		assertTrue(AlbumProvider.saved.get(0).length() > 0);
	}

	@Test
	public void tappingVoicePlaysItWithAnimation() throws Exception {
		// Every media source reports a 3000 ms duration and a 0 ms preparation delay, so playback
		// ends after 3 seconds of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		MainFragmentActivity main = loginToMain();
		push("im/push/customer", "{\"custId\":\"C003\",\"pushType\":3,\"file\":\"voice_1.amr\"}");
		waitMessages("C003", 1);
		IMChatActivity chat = openChat(main, "C003");
		screenshot(chat, "receive-voice");
		View row = chatRow(chat, 0);
		assertEquals("3''", ((TextView) row.findViewById(R.id.message_chat_record_time)).getText().toString());
		row.findViewById(R.id.chat_item_msg_layout).performClick();
		MessageListAdapter adapter = chatAdapter(chat);
		// isPlay is read directly from the adapter. mediaPlayer is private, so reflection is used
		// to reach it.
		waitFor(() -> adapter.isPlay);
		Field field = MessageListAdapter.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		waitFor(() -> field.get(adapter) != null && ((MediaPlayer) field.get(adapter)).isPlaying());
		ImageView playing = (ImageView) row.findViewById(R.id.message_chat_chat_playing);
		// The playing icon's background must come from one of the three animation frames, which
		// shows that the animation is running.
		int frame = shadowOf(playing.getBackground()).getCreatedFromResId();
		assertTrue(frame == R.drawable.ic_playvoice_01 || frame == R.drawable.ic_playvoice_02 || frame == R.drawable.ic_playvoice_03);

		// 播完再点：重新播放，播完的播放器已释放
		MediaPlayer first = (MediaPlayer) field.get(adapter);
		// Advancing 4 seconds passes the 3-second duration, so the first player completes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(first.isPlaying());
		row.findViewById(R.id.chat_item_msg_layout).performClick();
		// A second tap must create a new player, and the completed one must be released, which is
		// the END state in the shadow.
		waitFor(() -> field.get(adapter) != first && ((MediaPlayer) field.get(adapter)).isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}
}
