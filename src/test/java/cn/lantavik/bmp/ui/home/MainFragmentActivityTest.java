package cn.lantavik.bmp.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.lantavik.bmp.AppTestBase;
import cn.lantavik.bmp.R;
import cn.lantavik.bmp.common.BmpPrefUtil;
import cn.lantavik.bmp.dao2.MemberInfoDao;

import org.junit.Test;

public class MainFragmentActivityTest extends AppTestBase {

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void titleFromShownTabAndBadgesFromBroadcastsPrefAndDatabase() throws Exception {
		BmpPrefUtil.putBoolean("app_update", true);
		final MainFragmentActivity main = start(MainFragmentActivity.class, loginByPhone("13800000001", "123456"));
		// 第一个标签页是动态，标题栏按它的配置：标题“动态”，没有返回
		assertNotNull(main.findViewById(R.id.id_page_vp));
		assertEquals("动态", text(main.findViewById(R.id.nav_tv_title)));
		assertEquals(View.GONE, main.findViewById(R.id.nav_left_img).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.update_p).getVisibility());

		// 未读消息数、未读动态数随广播变化，超过99只显示标记
		View markMsg = main.findViewById(R.id.mark_msg);
		View markEvent = main.findViewById(R.id.mark_event);
		assertEquals(View.GONE, markMsg.getVisibility());
		main.sendBroadcast(new Intent("cn.lantavik.bmp.ACTION_MSG_UNREAD_COUNT_UPDATE").putExtra("EXTRA_MSG_UNREAD", 5L));
		main.sendBroadcast(new Intent("cn.lantavik.bmp.ACTION_EVENT_UNREAD_COUNT_UPDATE").putExtra("EXTRA_EVENT_UNREAD", 120L));
		idle();
		assertEquals("5", text(markMsg));
		assertEquals(View.VISIBLE, markEvent.getVisibility());
		assertEquals("", text(markEvent));
		main.sendBroadcast(new Intent("cn.lantavik.bmp.ACTION_MSG_UNREAD_COUNT_UPDATE").putExtra("EXTRA_MSG_UNREAD", 0L));
		idle();
		assertEquals(View.GONE, markMsg.getVisibility());

		// 再次打开主界面时未读动态数取自本地库
		waitFor(() -> MemberInfoDao.getInstance(main).getMemberByCustId("S1001", "C001") != null);
		seedUnreadDynamics("C001", "1001", "1002");
		MainFragmentActivity again = start(MainFragmentActivity.class, null);
		assertEquals("2", text(again.findViewById(R.id.mark_event)));
		screenshot(again, "main");
	}
}
