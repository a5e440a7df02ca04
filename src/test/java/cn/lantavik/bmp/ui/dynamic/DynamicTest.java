/*
 * Robolectric tests for the dynamics tab and the customer detail screen, both reached after
 * logging in. openTab starts the main screen and stores main and pager, and every other helper
 * reads those two fields, so openTab must run first. frames drives the ViewPager's scroll
 * animation by idling and redrawing, and the tests call it after each tab change before checking
 * the current page and the tab line. The 480dp-wide config is what assertLineUnder's numbers
 * assume.
 */
package cn.lantavik.bmp.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lantavik.bmp.AppTestBase;
import cn.lantavik.bmp.R;
import cn.lantavik.bmp.bean2.DynamicTopic;
import cn.lantavik.bmp.bean2.MemberInfo;
import cn.lantavik.bmp.bean2.MsgTopic;
import cn.lantavik.bmp.dao2.DynamicTopicDao;
import cn.lantavik.bmp.dao2.MemberInfoDao;
import cn.lantavik.bmp.dao2.NewDynamicDao;
import cn.lantavik.bmp.ui.chatting.view.IMChatActivity;
import cn.lantavik.bmp.ui.dynamic.adapter.DynamicFragmentAdapter;
import cn.lantavik.bmp.ui.dynamic.view.DynamicExpireFrament;
import cn.lantavik.bmp.ui.dynamic.view.DynamicInfoAct;
import cn.lantavik.bmp.ui.dynamic.view.ProductInfoAct;
import cn.lantavik.bmp.ui.home.MainFragmentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * 动态页（新客户、全部、实名）和动态详情：登录后从主界面的动态页开始
 */
@Config(qualifiers = "w480dp-h800dp")
public class DynamicTest extends AppTestBase {
	/**
	 * Set by openTab. frames, list and assertLineUnder rely on these fields.
	 */
	private MainFragmentActivity main;
	private ViewPager pager;

	private void openTab() throws Exception {
		main = start(MainFragmentActivity.class, loginByPhone("13800000001", "123456"));
		pager = (ViewPager) main.findViewById(R.id.id_page_vp);
		frames();
	}

	/** 一帧一帧地走（每帧16毫秒并重画；这里的窗口不自己画），至少40帧，直到翻页动画停下 */
	private void frames() {
		View decor = main.getWindow().getDecorView();
		// The off-screen canvas matches the decor's size. Drawing into it each frame lets the
		// pager's scroll advance.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// The loop runs at least 40 frames (640 ms), then continues up to 200 frames (3.2 s) until
		// scrollX equals currentItem times width. For example, page 2 is at rest when scrollX is
		// twice the pager width.
		for (int i = 0; i < 40 || (i < 200 && pager.getScrollX() != pager.getCurrentItem() * pager.getWidth()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
	}

	private ListView list(int page) {
		// The page's fragment must already have a view, so callers run frames or wait after
		// opening the tab.
		return (ListView) ((DynamicFragmentAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.lv_pl);
	}

	/** 列表的行数（不含列表头和尾） */
	private static int rows(ListView list) {
		// For example, an adapter count of 4 with one header and one footer gives 2 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** 列表第row行（不含列表头）的界面 */
	private static View row(ListView list, int row) {
		// The row index is shifted past the headers. The null convertView builds a fresh, detached
		// row.
		return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
	}

	private static void click(ListView list, int row) {
		// The adapter position passed to performItemClick includes the header offset, the same one
		// row uses.
		list.performItemClick(row(list, row), row + list.getHeaderViewsCount(), 0);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** 动态页的横线：宽为屏宽的1/5，位于第page个标签（屏宽的1/3）的中间 */
	private void assertLineUnder(int page) {
		// A 480-pixel width gives 160 per tab, and the line is 480/5 = 96. For page 1, leftMargin
		// should be 160 + (160 − 96)/2 = 192, within a tolerance of 8.
		int tabWidth = 480 / 3;
		int lineWidth = 96;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) main.findViewById(R.id.id_tab_line_iv).getLayoutParams();
		assertEquals(lineWidth, lp.width);
		assertEquals(page * tabWidth + (tabWidth - lineWidth) / 2, lp.leftMargin, 8);
	}

	@Test
	public void subTabsByTapAndSwipeAndListsSyncedFromServer() throws Exception {
		openTab();
		// 第一次布局后显示“全部”
		assertEquals(1, pager.getCurrentItem());
		assertLineUnder(1);
		// 新客户为还没有聊过的客户，全部为有通信的自己的客户，实名为其中的会员（同店别的店员的客户钱九不在）
		waitFor(() -> rows(list(0)) == 2 && rows(list(1)) == 2 && rows(list(2)) == 1);
		assertNull(MemberInfoDao.getInstance(main).getMemberByCustId("S1001", "C006"));
		// memberType 1 marks the member C003, and 0 marks the ordinary customer C001.
		assertEquals(1, MemberInfoDao.getInstance(main).getMemberByCustId("S1001", "C003").getMemberType());
		assertEquals(0, MemberInfoDao.getInstance(main).getMemberByCustId("S1001", "C001").getMemberType());
		View lucy = row(list(0), 0);
		assertEquals("Lucy", text(lucy, R.id.tv_name));
		assertEquals("查看了实木沙发", text(lucy, R.id.tv_desc));
		View zhang = row(list(1), 0);
		assertEquals("张三", text(zhang, R.id.tv_name));
		assertEquals("发来消息：沙发有现货吗？", text(zhang, R.id.tv_desc));
		// Zhang's row shows the dot and hides the count number. Li's row hides the dot.
		assertEquals(View.VISIBLE, zhang.findViewById(R.id.iv_point).getVisibility());
		assertEquals(View.INVISIBLE, zhang.findViewById(R.id.tv_notice_count).getVisibility());
		View li = row(list(1), 1);
		assertEquals("李四", text(li, R.id.tv_name));
		assertEquals(View.GONE, li.findViewById(R.id.iv_point).getVisibility());
		assertEquals("张三", text(row(list(2), 0), R.id.tv_name));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_all_point).getVisibility());
		// 过期页（没有标签打开它）列出与全部一样的客户
		final DynamicExpireFrament expire = new DynamicExpireFrament();
		// The fragment is added without a container. Running the pending transactions right away
		// gives it a view that can be queried immediately.
		main.getSupportFragmentManager().beginTransaction().add(expire, "expire").commit();
		main.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> rows((ListView) expire.getView().findViewById(R.id.lv_pl)) == 2);

		// 点标签切换，横线跟着移到标签下
		main.findViewById(R.id.ll_tab_1).performClick();
		frames();
		assertEquals(0, pager.getCurrentItem());
		assertLineUnder(0);
		screenshot(main, "dynamic-new");
		main.findViewById(R.id.ll_tab_3).performClick();
		frames();
		assertEquals(2, pager.getCurrentItem());
		assertLineUnder(2);
		// 向右滑回“全部”
		pager.beginFakeDrag();
		for (int i = 0; i < 10; i++) {
			pager.fakeDragBy(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		pager.endFakeDrag();
		frames();
		assertEquals(1, pager.getCurrentItem());
		assertLineUnder(1);
		screenshot(main, "dynamic-all");

		// 客户标签页同步过客户后，新关注的客户仍在新客户里
		long updates = memberUpdates();
		main.findViewById(R.id.tab_lay03).performClick();
		// After the sync, C003 is still a member, and returning to the dynamics tab still shows 2
		// new customers.
		waitFor(() -> memberUpdates() > updates);
		assertEquals(1, MemberInfoDao.getInstance(main).getMemberByCustId("S1001", "C003").getMemberType());
		main.findViewById(R.id.tab_lay01).performClick();
		waitFor(() -> rows(list(0)) == 2);
	}

	private static long memberUpdates() {
		// The count covers every member-update broadcast sent since the test began.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "cn.lantavik.bmp.ACTION_MEMBER_UPDATE".equals(i.getAction())).count();
	}

	@Test
	public void detailSyncedByYearMarksReadAndOpensCallChatAndProduct() throws Exception {
		openTab();
		waitFor(() -> rows(list(1)) == 2);
		// 电话来自客户页的同步
		MemberInfo member = MemberInfoDao.getInstance(main).getMemberByCustId("S1001", "C001");
		// The phone number is set in local storage because the call button reads it there.
		member.setPhone("13900000001");
		MemberInfoDao.getInstance(main).update(member);

		click(list(1), 0);
		Intent open = nextStarted(main);
		assertEquals("C001", open.getStringExtra("memberId"));
		final DynamicInfoAct info = start(DynamicInfoAct.class, open);
		assertEquals("张三", text(info.getWindow().getDecorView(), R.id.tv_name));
		assertEquals("微信昵称：阳光", text(info.getWindow().getDecorView(), R.id.tv_nickname));
		// 动态从服务器同步，按年分组，存为已读
		final ListView dyns = (ListView) info.findViewById(R.id.lv_pl);
		// Waiting for 3 rows means the dynamics have arrived from the server and are shown.
		waitFor(() -> rows(dyns) == 3);
		assertEquals(0, NewDynamicDao.getInstance(info).getAllUnReadCount("S1001"));
		assertEquals("3", text(info.getWindow().getDecorView(), R.id.tv_dyn_count));
		// Only the first row of each year shows a year header: row 1 shares 2026 with row 0, and
		// row 2 starts 2025.
		assertEquals("2026年", text(row(dyns, 0), R.id.tv_groups));
		assertEquals(View.GONE, row(dyns, 1).findViewById(R.id.tv_groups).getVisibility());
		assertEquals("2025年", text(row(dyns, 2), R.id.tv_groups));
		// 重要客户的标记不变
		assertEquals("Y", DynamicTopicDao.getInstance(main).getMsgTopicById("S1001", "C001").getIsImportant());
		screenshot(info, "dynamic-info");

		// 打电话：拨号界面
		info.findViewById(R.id.ll_call_phone).performClick();
		// The call button opens the dialer with a tel: URI built from the stored phone number.
		Intent dial = nextStarted(info);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
		// 发消息和文字聊天的动态：打开和这个客户的聊天
		info.findViewById(R.id.ll_send_msg).performClick();
		Intent chat = nextStarted(info);
		assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("C001", ((MsgTopic) chat.getSerializableExtra("topic")).getMemberId());
		// Row 0 is a text-chat dynamic, so tapping it opens the chat screen like the send-message
		// button.
		click(dyns, 0);
		assertEquals(IMChatActivity.class.getName(), nextStarted(info).getComponent().getClassName());
		// 外链点击的动态：产品页
		click(dyns, 1);
		Intent product = nextStarted(info);
		assertEquals(ProductInfoAct.class.getName(), product.getComponent().getClassName());
		// The product URL is built from the test server, so the expected value matches whatever
		// host the server uses.
		String url = server.url("files/product_sofa.html");
		assertEquals(url, product.getStringExtra("url"));
		ProductInfoAct page = start(ProductInfoAct.class, product);
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertEquals("产品详情", text(page.getWindow().getDecorView(), R.id.nav_tv_title));

		// 本地没有客户信息（不是自己的客户钱九）的话题也能打开详情
		DynamicTopic topic = new DynamicTopic();
		topic.setLoginId("S1001");
		topic.setMemberId("C006");
		DynamicTopicDao.getInstance(main).updateOrInsert(topic);
		DynamicInfoAct other = start(DynamicInfoAct.class, new Intent(main, DynamicInfoAct.class).putExtra("memberId", "C006"));
		assertEquals("", text(other.getWindow().getDecorView(), R.id.tv_name));
		assertEquals(View.GONE, other.findViewById(R.id.ll_call_phone).getVisibility());
	}
}
