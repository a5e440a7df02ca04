/*
 * Covers the store picker opened from login and opened again with a dealer number. A first start
 * shows the agreement dialog until it is confirmed. A dealer number is then looked up on the
 * server: an unknown number gives an error toast, and a known one fills the input with number and
 * name, saves dealer and stores locally, and lists the stores. A second lookup after renaming on
 * the server updates the local copies. Picking a row returns the store as an activity result, and
 * the second start opens the login screen instead.
 */
package cn.lantavik.bmp.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.lantavik.bmp.AppTestBase;
import cn.lantavik.bmp.BApplication;
import cn.lantavik.bmp.R;
import cn.lantavik.bmp.dao2.DealerDao;
import cn.lantavik.bmp.dao2.StoreDao;
import cn.lantavik.bmp.ui.login.view.LoginActivity;
import cn.lantavik.bmp.ui.login.view.SelectShopActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SelectShopActivityTest extends AppTestBase {

	/** 选择门店：协议提示勾选后不再出现；按经销商编号从服务器查到门店，保存并列出，选中的门店带回 */
	@Test
	public void lookUpDealerAndPickStore() throws Exception {
		// from_login_to_sel marks this start as coming from the login screen, which is the case
		// where the agreement dialog is expected.
		Intent intent = new Intent(BApplication.mContext, SelectShopActivity.class).putExtra("from_login_to_sel", true);
		final SelectShopActivity select = start(SelectShopActivity.class, intent);
		AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(agreement.isShowing());
		screenshot(select, "select-shop-agreement");
		agreement.findViewById(R.id.agreement_hint_commit_btn).performClick();
		assertFalse(agreement.isShowing());

		EditText input = (EditText) select.findViewById(R.id.et_selectshop_input);
		input.setText("9999");
		tap(select.findViewById(R.id.btn_selectshop_find));
		// 9999 is not a dealer in the fixture, so only a toast appears and the list stays empty.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无法获取经销商编号"));

		input.setText("2001");
		tap(select.findViewById(R.id.btn_selectshop_find));
		final ListView list = (ListView) select.findViewById(R.id.lv_selectshop);
		// Dealer 2001 has two stores in the fixture, so the adapter count of 2 signals the lookup
		// has finished.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// After the lookup, the input is rewritten as "number name".
		assertEquals("2001 华东家居经销商", input.getText().toString());
		assertEquals("华东家居经销商", DealerDao.getInstance(BApplication.mContext).getDealer("2001").getDealerName());
		assertEquals("浦东体验店", StoreDao.getInstance(BApplication.mContext).getStoreByno("2001", "5").getStoreName());
		screenshot(select, "select-shop");

		// 服务器上改了经销商和门店的名称，再查一次：本地随之更新
		JsonObject dealer = server.find("dealers", "dealerNumber", "2001");
		JsonObject store = dealer.getAsJsonArray("stores").get(1).getAsJsonObject();
		dealer.addProperty("dealerName", "华东家居");
		store.addProperty("storeName", "浦东新店");
		// The try/finally puts the fixture names back even if an assertion fails, so later tests
		// see the original data.
		try {
			tap(select.findViewById(R.id.btn_selectshop_find));
			waitFor(() -> "2001 华东家居".equals(input.getText().toString()));
			assertEquals("浦东新店", StoreDao.getInstance(BApplication.mContext).getStoreByno("2001", "5").getStoreName());
		} finally {
			dealer.addProperty("dealerName", "华东家居经销商");
			store.addProperty("storeName", "浦东体验店");
		}
		// Row 1 is store 5 of dealer 2001. The result carries "2001_5" and the renamed store and
		// dealer names, so the renamed data reached both the list and the result.
		list.performItemClick(null, 1, 1);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		Intent result = shadowOf(select).getResultIntent();
		assertEquals("2001_5", result.getStringExtra("extra_name"));
		assertEquals("浦东新店", result.getStringExtra("extra_store_name"));
		assertEquals("华东家居", result.getStringExtra("extra_dealer_name"));

		// 再次打开（带经销商编号，不是从登录界面）：不再提示协议，门店从本地读出，选中后打开登录界面
		ShadowAlertDialog.reset();
		final SelectShopActivity again = start(SelectShopActivity.class,
				new Intent(BApplication.mContext, SelectShopActivity.class).putExtra("extra_goshop", "2001"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		final ListView list2 = (ListView) again.findViewById(R.id.lv_selectshop);
		waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 2);
		// Row 0 is store 3. Without the login flag, picking a store starts LoginActivity with
		// "2001_3" and from_first_sel instead of returning a result.
		list2.performItemClick(null, 0, 0);
		Intent login = nextStarted(again);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("2001_3", login.getStringExtra("extra_name"));
		assertTrue(login.getBooleanExtra("from_first_sel", false));
	}
}
