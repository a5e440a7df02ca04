/*
 * Tests the customer tab and the customer detail screen for the logged-in saler S1001. Setup adds
 * an extra customer to the server fixture, logs in, switches to the tab and waits for the synced
 * list; teardown puts back a saved copy of the customer list. Helpers read the visible rows as
 * "group/name" text, open a row's detail, and read back what the local DAO stored. The tests cover
 * grouping, calling, the first-time guide, follow-up status, the important flag, name and remark
 * editing, customers with no local row, and server refusals.
 */
package cn.lantavik.bmp.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lantavik.bmp.AppTestBase;
import cn.lantavik.bmp.R;
import cn.lantavik.bmp.bean2.MemberInfo;
import cn.lantavik.bmp.bean2.MsgTopic;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.BmpPrefUtil;
import cn.lantavik.bmp.dao2.MemberInfoDao;
import cn.lantavik.bmp.ui.chatting.view.IMChatActivity;
import cn.lantavik.bmp.ui.home.MainFragmentActivity;
import cn.lantavik.bmp.ui.member.view.DataActivity;
import cn.lantavik.bmp.ui.member.view.EditNameActivity;
import cn.lantavik.bmp.ui.member.view.MemberFrament;
import cn.lantavik.bmp.ui.member.view.MemberInfoAct;
import cn.lantavik.bmp.widget.XListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户标签页和客户详情：登录后打开客户标签页，列表、打电话、详情、重要客户、跟进状态、改姓名、改备注
 */
public class MemberTest extends AppTestBase {
	/**
	 * Deep copy of the server customer list taken before setup changes it; restoreServer puts it
	 * back.
	 */
	private JsonArray mCustomers;
	private MainFragmentActivity main;
	private XListView lv;

	@Before
	public void login() throws Exception {
		// 服务端的客户数据在测试后还原；加一个去年扫码的客户
		mCustomers = server.list("customers").deepCopy();
		server.list("customers").add(JsonParser.parseString("{\"custId\": \"C901\", \"salerId\": \"S1001\", "
				+ "\"custName\": \"王五\", \"scanDate\": \"2025-06-01 09:00:00\", \"custRelationsId\": \"R901\", "
				+ "\"isImportant\": \"N\", \"isMember\": \"N\", \"haveAction\": \"Y\"}"));
		main = start(MainFragmentActivity.class, loginByPhone("13800000001", "123456"));
		lv = membersTab(main);
		// Three customers plus two extra adapter items, matching the first and last children that
		// rows() skips.
		waitFor(() -> lv.getAdapter().getCount() == 3 + 2);
	}

	@After
	public void restoreServer() {
		// JsonObject.add replaces the existing "customers" member, so additions and edits made by
		// a test are discarded.
		server.data.add("customers", mCustomers);
	}

	/** 切到客户标签页，返回客户列表 */
	private static XListView membersTab(MainFragmentActivity main) {
		// The click switches fragments; idle() lets that run before the fragment is looked up in
		// fragment_lay.
		main.findViewById(R.id.tab_lay03).performClick();
		idle();
		MemberFrament member = (MemberFrament) main.getSupportFragmentManager().findFragmentById(R.id.fragment_lay);
		return (XListView) member.getView().findViewById(R.id.lv_pl);
	}

	/** 列表各行：分组头/姓名 */
	private List<String> rows() throws Exception {
		idle();
		screenshot(main, "member-list");
		List<String> rows = new ArrayList<String>();
		// Children 1 to count-2 are the customer rows; the first and last child are skipped.
		for (int i = 1; i < lv.getChildCount() - 1; i++) {
			TextView groups = (TextView) lv.getChildAt(i).findViewById(R.id.tv_groups);
			String name = ((TextView) lv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
			// A row shows its group header only when it starts a group, so a row like "2026/name"
			// marks a group start and a bare name means the same group as the row above.
			rows.add(groups.getVisibility() == View.VISIBLE ? groups.getText() + "/" + name : name);
		}
		return rows;
	}

	/** 点列表第row行，打开客户详情 */
	private MemberInfoAct openInfo(int row) throws Exception {
		rows();
		// Row index is shifted by one for the leading child, both for the view and for the
		// position passed to the listener.
		lv.performItemClick(lv.getChildAt(row + 1), row + 1, 0);
		MemberInfoAct info = start(MemberInfoAct.class, nextStarted(main));
		// The last-date field fills only after the detail request returns, so a non-empty value
		// means the screen has loaded.
		waitFor(() -> text(info, R.id.tv_last_date).length() > 0);
		return info;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static MemberInfo stored(String custId) {
		// The lookup is scoped to the current login id, so after logout or switching accounts it
		// reads another saler's rows.
		return MemberInfoDao.getInstance(RuntimeEnvironment.getApplication()).getMemberByCustId(BMPAppManager.getLoginId(), custId);
	}

	private static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** 点右上角“确定”，等界面关闭 */
	private static void confirm(Activity activity) throws Exception {
		// Waits for the editor to finish, because saving is asynchronous and closing only follows
		// a successful server reply.
		tap(activity.findViewById(R.id.nav_right_tx));
		waitFor(activity::isFinishing);
	}

	@Test
	public void listSyncedGroupedAndCall() throws Exception {
		// 重要客户在前，其余按扫码日期分组；别的店员的客户（孙七）和新关注的客户（Lucy、赵六，在动态的新客户里）不在
		assertEquals("[重要客户/张三, 2026年/李四, 2025年/王五]", rows().toString());
		assertEquals("13900000001", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_phone_no)).getText().toString());

		// The phone icon opens a popup listing the number; choosing it starts an ACTION_CALL
		// intent and closes the popup.
		lv.getChildAt(1).findViewById(R.id.iv_phone_icon).performClick();
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		TextView item = (TextView) ((ViewGroup) popup.getContentView()).getChildAt(0);
		assertEquals("13900000001", item.getText().toString());
		item.performClick();
		Intent call = nextStarted(main);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void detailGuideImportantStatusDialChat() throws Exception {
		MemberInfoAct info = openInfo(0);
		// 本地的行没有跟进状态，服务端的详情带来并保存
		assertEquals("张三", text(info, R.id.tv_name));
		assertEquals("跟进中", text(info, R.id.tv_status));
		assertEquals("2026-12-11", text(info, R.id.tv_last_date));
		assertEquals("想买实木沙发", text(info, R.id.tv_top));
		// The local row had no follow status; after loading the detail it is "1", so the server
		// value was saved.
		assertEquals("1", stored("C001").getFollowStatus());

		// 第一次打开详情显示引导，点“我知道了”关闭
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		guide.findViewById(R.id.iv_guide_know).performClick();
		assertFalse(guide.isShowing());
		// Dismissing the guide clears the "frist_member_info" flag; the second detail below relies
		// on this to show no new dialog.
		assertFalse(BmpPrefUtil.getBoolean("frist_member_info", true));

		// 跟进状态：滚轮从“跟进中”拖到“已成交”
		info.findViewById(R.id.ll_status).performClick();
		View wheel = popup().getContentView().findViewById(R.id.wv_select);
		// Dragging from y 100 to y 60 moves the wheel up by 40 pixels. The assertions below expect
		// this to select the next status, which is stored as "2".
		long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 60, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 60, 0));
		popup().getContentView().findViewById(R.id.tv_ok).performClick();
		waitToast("状态更新成功");
		assertEquals("已成交", text(info, R.id.tv_status));
		assertEquals("2", stored("C001").getFollowStatus());

		// 打电话、发消息
		info.findViewById(R.id.tv_1).performClick();
		assertEquals("tel:13900000001", nextStarted(info).getDataString());
		info.findViewById(R.id.tv_2).performClick();
		Intent chat = nextStarted(info);
		assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("C001", ((MsgTopic) chat.getSerializableExtra("topic")).getMemberId());

		// 标记李四为重要客户，列表跟着变；再取消
		int dialogs = ShadowDialog.getShownDialogs().size();
		info = openInfo(1);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		info.findViewById(R.id.tv_important).performClick();
		waitToast("标记成功");
		assertEquals("取消标记", text(info, R.id.tv_important));
		assertEquals("Y", stored("C002").getIsImportant());
		// Once marked important, the second customer moves into the first two rows, and the 2025
		// customer stays third with its year header.
		assertTrue(rows().subList(0, 2).toString().contains("李四"));
		assertEquals("2025年/王五", rows().get(2));
		info.findViewById(R.id.tv_important).performClick();
		waitToast("取消标记成功");
		assertEquals("标记重要客户", text(info, R.id.tv_important));
		assertEquals("[重要客户/张三, 2026年/李四, 2025年/王五]", rows().toString());
	}

	@Test
	public void editName() throws Exception {
		MemberInfoAct info = openInfo(0);
		info.findViewById(R.id.ll_remark_name).performClick();
		Intent intent = nextStarted(info);
		EditNameActivity edit = start(EditNameActivity.class, intent);
		assertEquals("张三", text(edit, R.id.edt1));
		edit.findViewById(R.id.del1).performClick();
		assertEquals("", text(edit, R.id.edt1));
		((EditText) edit.findViewById(R.id.edt1)).setText("张总");
		confirm(edit);
		assertEquals("客户姓名修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("张总", stored("C001").getCustRemark());
		// The editor's result is handed to the detail screen by hand, since Robolectric does not
		// deliver it when the editor finishes.
		shadowOf(info).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("张总", text(info, R.id.tv_name));
		assertEquals("张总", text(info, R.id.tv_remark_name));
		assertEquals("重要客户/张总", rows().get(0));

		// 再同步一次，服务端返回改过的姓名
		int syncs = server.requests("/crm/list").size();
		main = start(MainFragmentActivity.class, null);
		lv = membersTab(main);
		waitFor(() -> server.requests("/crm/list").size() > syncs);
		assertEquals("重要客户/张总", rows().get(0));
	}

	@Test
	public void editRemark() throws Exception {
		MemberInfoAct info = openInfo(0);
		info.findViewById(R.id.tv_top_5).performClick();
		Intent intent = nextStarted(info);
		DataActivity data = start(DataActivity.class, intent);
		assertEquals("想买实木沙发", text(data, R.id.editText1));
		EditText editText = (EditText) data.findViewById(R.id.editText1);
		int updates = server.requests("/crm/relation/update").size();
		// The text is 51 characters, one over the 50 limit. It is rejected with a toast and sends
		// no update request.
		editText.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		tap(data.findViewById(R.id.nav_right_tx));
		assertEquals("请输入50个字符以内", ShadowToast.getTextOfLatestToast());
		assertEquals(updates, server.requests("/crm/relation/update").size());

		editText.setText("周末带家人来看沙发");
		confirm(data);
		assertEquals("更新备注成功", ShadowToast.getTextOfLatestToast());
		assertEquals("周末带家人来看沙发", stored("C001").getRemark());
		shadowOf(info).receiveResult(intent, shadowOf(data).getResultCode(), shadowOf(data).getResultIntent());
		assertEquals("周末带家人来看沙发", text(info, R.id.tv_top));
	}

	@Test
	public void notStoredMemberOpensNoEditor() throws Exception {
		// 本地没有的客户：改姓名、跟进状态、备注都不打开
		MemberInfoAct info = start(MemberInfoAct.class, new Intent(main, MemberInfoAct.class).putExtra("memberId", "C903"));
		info.findViewById(R.id.ll_remark_name).performClick();
		info.findViewById(R.id.ll_status).performClick();
		info.findViewById(R.id.tv_top_5).performClick();
		assertNull(nextStarted(info));
		assertNull(popup());
	}

	@Test
	public void serverRefusalsShowFailureToasts() throws Exception {
		MemberInfoAct info = openInfo(0);
		// The first-time guide is closed so it does not sit over the detail screen during the
		// clicks.
		ShadowDialog.getLatestDialog().dismiss();
		// 客户已转给别的店员，服务端不再接受更新
		server.find("customers", "custId", "C001").addProperty("salerId", "S1002");
		info.findViewById(R.id.tv_important).performClick();
		waitToast("取消标记失败");
		// On failure the button keeps its label, the editors stay open, and the stored name and
		// remark keep their old values.
		assertEquals("取消标记", text(info, R.id.tv_important));
		info.findViewById(R.id.ll_status).performClick();
		popup().getContentView().findViewById(R.id.tv_ok).performClick();
		waitToast("状态更新失败");

		info.findViewById(R.id.ll_remark_name).performClick();
		EditNameActivity edit = start(EditNameActivity.class, nextStarted(info));
		tap(edit.findViewById(R.id.nav_right_tx));
		waitToast("客户姓名修改失败，请重新再试");
		assertFalse(edit.isFinishing());
		info.findViewById(R.id.tv_top_5).performClick();
		DataActivity data = start(DataActivity.class, nextStarted(info));
		tap(data.findViewById(R.id.nav_right_tx));
		waitToast("更新备注失败");
		assertFalse(data.isFinishing());
		assertEquals("张三", stored("C001").getShowName());
		assertEquals("想买实木沙发", stored("C001").getRemark());
	}
}
