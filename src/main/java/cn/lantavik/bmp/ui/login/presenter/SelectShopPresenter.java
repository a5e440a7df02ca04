/*
 * Looks up a dealer by the number typed into the select-shop screen, stores the dealer and its
 * stores locally, and announces the outcome by broadcast. shopFind normalises the input and starts
 * the request. syncGetDealerInfo posts it on a worker thread. setDealerInfo then upserts every
 * store and the dealer through StoreDao and DealerDao and broadcasts ACTION_STORES_REQUEST_UPDATE
 * with the dealer number, or ACTION_STORES_REQUEST_ERROR on failure. The view's list is filled
 * separately by asyncLoadStores, which reads the saved stores back from StoreDao.
 */
package cn.lantavik.bmp.ui.login.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.lantavik.bmp.bean2.Dealer;
import cn.lantavik.bmp.bean2.Store;
import cn.lantavik.bmp.bean2.Test;
import cn.lantavik.bmp.common.UrlConstant;
import cn.lantavik.bmp.dao2.DealerDao;
import cn.lantavik.bmp.dao2.StoreDao;
import cn.lantavik.bmp.log.DLog;
import cn.lantavik.bmp.net.HttpHandler;
import cn.lantavik.bmp.net.HttpUtil;
import cn.lantavik.bmp.net.NetBeanCallBack;
import cn.lantavik.bmp.net.SyncHttpHandler;
import cn.lantavik.bmp.ui.login.view.ISelectShopView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectShopPresenter {
	private Context mContext;
	private Handler mHandler;

	private ISelectShopView mView;

	public SelectShopPresenter(ISelectShopView view, Context mContext) {
		this.mView = view;
		this.mContext = mContext;
		mHandler = new Handler();
	}

	public void shopFind(String valueText) {
		// The list is cleared before validation, so even empty input empties it.
		mView.refreshData(null);
		String selextra = valueText;
		// Only the text before the first space is kept and then lowercased, e.g. "AB12 Main
		// Street" becomes "ab12".
		if (valueText.contains(" ")) {
			selextra = valueText.split(" ")[0];
		}
		selextra = selextra.toLowerCase();
		// A leading space leaves an empty first token, so " AB12" also ends here with the prompt.
		if (TextUtils.isEmpty(selextra)) {
			mView.showToastText("请输入经销商编号。");
			return;
		} else {
			mView.showLoadDialog("加载中");
			dealersvrindex(selextra);
		}
	}

	/**
	 * The thread only posts back to mHandler, so syncGetDealerInfo runs on the looper thread that
	 * built the presenter, and that method then starts its own worker thread.
	 */
	private void dealersvrindex(final String selextra) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						syncGetDealerInfo(selextra);
					}
				});
			}
		}).start();
	}

	/**
	 * Runs on the worker thread started by syncGetDealerInfo. Each store gets the dealer number
	 * before the existence check, which matches on store number together with dealer number; all
	 * stores are saved before the dealer itself.
	 */
	private void setDealerInfo(Dealer dealer) {
		if (dealer != null) {
			DLog.w("onSuccess:", dealer.toString());
			String dealerNumber = dealer.getDealerNumber();
			List<Store> stores = dealer.getStores();
			for (int i = 0; i < stores.size(); i++) {
				Store s = stores.get(i);
				s.setDealerNumber(dealerNumber);
				StoreDao storeDao = StoreDao.getInstance(mContext);
				if (storeDao.isExistStore(s.getStoreNumber(), dealerNumber)) {
					storeDao.updateStore(s);// 更新网点
				} else {
					storeDao.insertStore(s);// 插入网点
				}
			}
			DealerDao dealerDao = DealerDao.getInstance(mContext);
			if (dealerDao.isExistDealer(dealerNumber)) {
				dealerDao.updateDealer(dealer);
			} else {
				dealerDao.insertDealer(dealer);
			}

			// 更新网点数据
			Intent intent = new Intent();
			// Receivers get the dealer number whose stores to reload; a null dealer instead sends
			// the error action with a fixed message.
			intent.setAction("ACTION_STORES_REQUEST_UPDATE");
			intent.putExtra("EXTRA_STORE_UPDATE", dealerNumber);
			mContext.sendBroadcast(intent);
		} else {
			Log.d("selectShopPresenter", "网络请求失败！");
			Intent i = new Intent(
					"ACTION_STORES_REQUEST_ERROR");
			i.putExtra("EXTRA_NET_ERROR", "请求数据失败！");
			mContext.sendBroadcast(i);

		}
	}

	/**
	 * 在新线程中获取经销商信息（解析服务器返回的数据）
	 * 
	 * @param selextra
	 */
	private void syncGetDealerInfo(final String selextra) {
		JSONObject object = new JSONObject();
		try {
			object.put("dealerNumber", selextra);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("dealerNumber", selextra);
		Test te = new Test();
		te.setDealerNumber(selextra);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The response is unwrapped with getValuesJson and mapped to Dealer; any
					// exception from the call or the parsing sends the error broadcast with the
					// exception message as EXTRA_NET_ERROR.
					String re = SyncHttpHandler.getInstance().post(UrlConstant.DEALER_INFO, object);

					String valuesJson = HttpUtil.getValuesJson(re);

					Dealer dealer = HttpUtil.toBean(Dealer.class, valuesJson);
					setDealerInfo(dealer);
				} catch (Exception e) {
					DLog.w("selel onError:", "错误信息:" + e.getMessage());
					Intent i = new Intent(
							"ACTION_STORES_REQUEST_ERROR");
					i.putExtra("EXTRA_NET_ERROR", e.getMessage());
					mContext.sendBroadcast(i);
				}

			}
		}).start();
	}

	//请求的异步处理
	private void asyncGetDealerInfo(final String selextra) {

		JSONObject object = new JSONObject();
		try {
			object.put("dealerNumber", selextra);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("dealerNumber", selextra);
		Test te = new Test();
		te.setDealerNumber(selextra);

		HttpHandler.getInstance().post("", te,
				new NetBeanCallBack<Dealer>() {

					@Override
					public void onException(String errorCode, String errorMsg) {
						DLog.w("selel onException:", "errorCode:" + errorCode
								+ "errorMsg:" + errorMsg);
						Intent i = new Intent(
								"ACTION_STORES_REQUEST_ERROR");
						i.putExtra("EXTRA_NET_ERROR", errorMsg);
						mContext.sendBroadcast(i);
					}

					@Override
					public void onError(Exception e) {
						DLog.w("selel onError:", "错误信息:" + e.getMessage());
						Intent i = new Intent(
								"ACTION_STORES_REQUEST_ERROR");
						i.putExtra("EXTRA_NET_ERROR", e.getMessage());
						mContext.sendBroadcast(i);
					}

					@Override
					public void onSuccess(Dealer dealer, String executeStatus) {
						setDealerInfo(dealer);
					}

				});
	}

	/**
	 * 异步加载指定经销商编号的经销商信息
	 * 
	 * @param dealerno
	 *            经销商编号
	 */
	@Deprecated
	public void asyncLoadDealerInfo(final String dealerno) {
		// Reads the dealer only from the local DealerDao, with no network request, and hands it to
		// setSelectShopText on the UI thread.
		new AsyncTask<Void, Void, Dealer>() {

			@Override
			protected Dealer doInBackground(Void... params) {
				Dealer dealer = DealerDao.getInstance(mContext).getDealer(
						dealerno);
				return dealer;
			}

			@Override
			protected void onPostExecute(Dealer dealer) {
				super.onPostExecute(dealer);
				mView.setSelectShopText(dealer);
			}

		}.execute();
	}

	/**
	 * 异步加载指定经销商编号的经销商的网点信息
	 * 
	 * @param dealerno
	 *            经销商编号
	 */
	public void asyncLoadStores(final String dealerno) {
		// Reads the stores that setDealerInfo saved for this dealer number from StoreDao off the
		// UI thread, then passes the list to refreshData.
		new AsyncTask<Void, Void, List<Store>>() {

			@Override
			protected List<Store> doInBackground(Void... params) {
				List<Store> stores = StoreDao.getInstance(mContext).findStores(
						dealerno);
				return stores;
			}

			@Override
			protected void onPostExecute(List<Store> stores) {
				super.onPostExecute(stores);
				mView.refreshData(stores);
			}

		}.execute();
	}
}
