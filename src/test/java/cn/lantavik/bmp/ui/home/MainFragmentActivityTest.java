/*
 * Checks the home screen right after a phone login with the update preference on. The pager
 * exists, and the title bar follows the first tab: title text set, back image hidden. The update
 * mark shows, both unread marks stay hidden, and a screenshot is saved.
 */
package cn.lantavik.bmp.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import cn.lantavik.bmp.AppTestBase;
import cn.lantavik.bmp.R;
import cn.lantavik.bmp.common.BmpPrefUtil;

import org.junit.Test;

public class MainFragmentActivityTest extends AppTestBase {

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void titleFromShownTabAndUpdateMarkFromPreference() throws Exception {
		// Set before the activity starts, so the later VISIBLE check on update_p reflects this
		// preference.
		BmpPrefUtil.putBoolean("app_update", true);
		final MainFragmentActivity main = start(MainFragmentActivity.class, loginByPhone("13800000001", "123456"));
		// 第一个标签页是动态，标题栏按它的配置：标题“动态”，没有返回
		assertNotNull(main.findViewById(R.id.id_page_vp));
		assertEquals("动态", text(main.findViewById(R.id.nav_tv_title)));
		assertEquals(View.GONE, main.findViewById(R.id.nav_left_img).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.update_p).getVisibility());
		// 没有未读的消息和动态
		assertEquals(View.GONE, main.findViewById(R.id.mark_msg).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.mark_event).getVisibility());
		screenshot(main, "main");
	}
}
