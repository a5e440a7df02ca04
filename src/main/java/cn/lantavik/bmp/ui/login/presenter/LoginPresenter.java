/*
 * Drives the login screen through two login flows. Each flow posts a JSON body of username and
 * password to the login URL on an AsyncTask background thread and reports back to the ILoginView
 * on the UI thread. A successful result is held in BMPAppManager as the current account and login
 * info through setAccount. saveAccount later persists that pair to AccountDao and preferences, so
 * it only acts after a login has succeeded. The isInterruptLog flag, set from outside, makes the
 * next finished request drop its result instead of updating the view.
 */
package cn.lantavik.bmp.ui.login.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import cn.lantavik.bmp.BApplication;
import cn.lantavik.bmp.bean2.Account;
import cn.lantavik.bmp.bean2.LoginInfo;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.BmpPrefSettings;
import cn.lantavik.bmp.common.BmpPrefUtil;
import cn.lantavik.bmp.common.UrlConstant;
import cn.lantavik.bmp.dao2.AccountDao;
import cn.lantavik.bmp.net.ResponseBean;
import cn.lantavik.bmp.net.SyncHttpHandler;
import cn.lantavik.bmp.ui.login.view.ILoginView;
import cn.lantavik.bmp.yun.SDKCoreHelper;

import org.json.JSONObject;

public class LoginPresenter {
	ILoginView mView;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Shared by both login tasks and cleared by whichever onPostExecute sees it, so one
	 * setInterruptLog(true) suppresses exactly one result, even a request started later if none is
	 * running.
	 */
	private boolean isInterruptLog = false;

	public LoginPresenter(ILoginView view, Context mContext) {
		super();
		this.mView = view;
		this.mContext = mContext;
		mHandler = new Handler();
	}

	public void setInterruptLog(boolean isInterruptLog) {
		this.isInterruptLog = isInterruptLog;
	}

	public void loginTask(final String name, final String pwd,
			final boolean isSaveUser) {
		// Refreshes the URL constants before URL_LOGIN is read on the background thread.
		UrlConstant.initUrl();
		new AsyncTask<Void, Void, ResponseBean<LoginInfo>>() {//单独线程
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						mView.showLoadDialog();
					}

					@Override
					protected ResponseBean<LoginInfo> doInBackground(Void... params) {
						ResponseBean<LoginInfo> loInfo = null;
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("username", name);
							jsonObject.put("password", pwd);
							loInfo = SyncHttpHandler.getInstance().post(
									UrlConstant.URL_LOGIN, jsonObject,
									new ResponseBean<LoginInfo>() {
									}, null);
						} catch (Exception e) {
							// Any failure, whether building the JSON or making the call, ends as
							// null, which onPostExecute reports as the generic login failure.
							loInfo = null;
							e.printStackTrace();
						}
						return loInfo;
					}

					@Override
					protected void onPostExecute(ResponseBean<LoginInfo> result) {
						super.onPostExecute(result);
						// Checked before anything else, so an interrupted login saves no
						// credentials and does not dismiss the load dialog here.
						if (isInterruptLog) {
							isInterruptLog = false;
							return;
						}
						if (result != null) {
							if (result.isSuccess()) {
								// On success the name, password and save flag go to preferences
								// before the account is registered and the SDK is initialised with
								// the application context.
								BmpPrefUtil.putBoolean(
										"KEY_EXIT_LOGIN", false);// 登录成功后标记为未退出
								BmpPrefUtil.putString(
										"KEY_LOGIN_NAME", name);// 保存当前登录名
								BmpPrefUtil.putString(
										"KEY_LOGIN_PWD", pwd);// 保存当前登录密码
								BmpPrefUtil.putBoolean(
										"KEY_IS_SAVE_USER", isSaveUser);// 当前是否保存用户
								Account account = new Account(name, pwd,
										isSaveUser ? "true" : "false");// 创建账户对象
								// setAccount ignores the call when getValues() is null, leaving
								// any earlier login in place.
								setAccount(account, result.getValues());
								SDKCoreHelper.init(BApplication.mContext);
								
							} else {
								mView.dismissLoadDialog();

								// Codes 20000011 and 20000012 both show the wrong-credentials
								// message; every other code gets the generic failure text.
								String errorCode = result.getErrorCode();
								if (errorCode.equals("20000011")) {
									mView.loginError("账号或密码错误！");
								} else if (errorCode.equals("20000012")) {
									mView.loginError("账号或密码错误！");
								} else {
									mView.loginError("登录失败");
								}
							}
						} else {
							mView.dismissLoadDialog();
							mView.loginError("登录失败");
						}
					}

				}.execute();
	}

	/**
	 * The current login in BMPAppManager is replaced only when both objects are non-null;
	 * otherwise the previous values stay.
	 */
	private void setAccount(Account loginAccount, LoginInfo loinfo) {
		if (loginAccount != null && loinfo != null) {
			BMPAppManager.setLoginAccount(loginAccount);
			BMPAppManager.setLoginInfo(loinfo);
		}
	}

	/**
	 * 保存用户登录信息：账号、密码等
	 */
	public void saveAccount() {
		Account loginAccount = BMPAppManager.getLoginAccount();
		LoginInfo loginInfo = BMPAppManager.getLoginInfo();
		if (loginAccount != null && loginInfo != null) {
			AccountDao accountDao = AccountDao.getInstance(mContext);
			// Upsert by login name, so saving the same user again updates the existing record
			// instead of inserting another.
			if (accountDao.isExistAccount(loginAccount.getLoginName())) {
				accountDao.updateAccount(loginAccount);
			} else {
				accountDao.insertAccount(loginAccount);
			}

			// Both objects are stored as their toString() forms under the settings ids.
			BmpPrefUtil.putString(
					BmpPrefSettings.SETTINGS_REGIST_AUTO.getId(), loginAccount
							.toString());
			BmpPrefUtil.putString(
					BmpPrefSettings.SETTINGS_LOGIN_INFO.getId(), loginInfo
							.toString());
		}
	}

	/**
	 * 经销商店员登录
	 * 
	 * @param name
	 * @param pwd
	 */
	public void delarLoginTask(final String name, final String store,
			final String pwd, final boolean isSaveUser) {
		UrlConstant.initUrl();
		// The clerk's login name is the name with the store string appended directly, e.g. name
		// "li" and store "S01" give "liS01"; this combined value is both sent and kept in the
		// Account.
		final String userName = name + store;
		new AsyncTask<Void, Void, ResponseBean<LoginInfo>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mView.showLoadDialog();
			}

			@Override
			protected ResponseBean<LoginInfo> doInBackground(Void... params) {

				ResponseBean<LoginInfo> loInfo = null;
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("username", userName);
					jsonObject.put("password", pwd);
					loInfo = SyncHttpHandler.getInstance().post(
							UrlConstant.URL_LOGIN, jsonObject,
							new ResponseBean<LoginInfo>() {
							}, null);
				} catch (Exception e) {
					loInfo = null;
					e.printStackTrace();
				}
				return loInfo;
			}

			@Override
			protected void onPostExecute(ResponseBean<LoginInfo> result) {
				super.onPostExecute(result);
				if (isInterruptLog) {
					isInterruptLog = false;
					return;
				}
				if (result != null) {
					if (result.isSuccess()) {
						// Unlike loginTask, nothing is written to preferences and the SDK is not
						// initialised; the account is registered before the phone check.
						Account account = new Account(userName, pwd,
								isSaveUser ? "true" : "false");// 创建账户对象
						setAccount(account, result.getValues());
						// 判断登录用户的手机是否绑定
						if (result.getValues().isValidStatus()) {
							mView.dismissLoadDialog();
							mView.loginError("已绑定手机，请使用手机号登录！");
						} else {
							mView.dismissLoadDialog();
							Intent i = new Intent(
									"DELAR_LOGIN_SUCEESS");
							mContext.sendBroadcast(i);
						}
					} else {
						mView.dismissLoadDialog();
						// Every server-side failure shows the wrong-credentials message here,
						// whatever the error code.
						mView.loginError("账号或密码错误!");
					}
				} else {
					mView.dismissLoadDialog();
					mView.loginError("登录失败");
				}
			}

		}.execute();
	}
}
