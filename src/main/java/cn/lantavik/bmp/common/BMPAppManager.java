/*
 * Static holder for the signed-in account and clerk profile, backed by BmpPrefUtil. Account and
 * profile JSON are read from the keys in BmpPrefSettings, and getSalerId and getLoginId both come
 * from the cached profile.
 */
package cn.lantavik.bmp.common;

import android.content.Context;

import cn.lantavik.bmp.BApplication;
import cn.lantavik.bmp.bean2.Account;
import cn.lantavik.bmp.bean2.LoginInfo;
import cn.lantavik.bmp.utils.Tools;

import com.google.gson.Gson;

/**
 * 当前登录账号和用户信息
 */
public class BMPAppManager {
	private static Account mLoginAccount;
	private static LoginInfo mLoginInfo;

	public static Context getContext() {
		return BApplication.mContext;
	}

	/**
	 * 是否第一次使用（显示欢迎页）
	 */
	public static boolean isFirstlogin() {
		// Defaults to true when the flag was never stored, so a fresh install counts as first use.
		return BmpPrefUtil.getBoolean("KEY_IS_FIRST_LOGIN", true);
	}

	public static void setFirstLogin(boolean isFirst) {
		BmpPrefUtil.putBoolean("KEY_IS_FIRST_LOGIN", isFirst);
	}

	/**
	 * 保存的自动登录账号，没有时返回null
	 */
	public static Account getAutoLoginAccount() {
		String text = BmpPrefUtil.getString(BmpPrefSettings.SETTINGS_REGIST_AUTO.getId());
		if (Tools.isEmpty(text)) {
			return null;
		}
		// Malformed JSON gives null rather than an exception, the same result as when nothing is
		// stored.
		try {
			return new Gson().fromJson(text, Account.class);
		} catch (Exception e) {
			return null;
		}
	}

	public static void setLoginAccount(Account account) {
		mLoginAccount = account;
	}

	public static Account getLoginAccount() {
		return mLoginAccount;
	}

	public static void setLoginInfo(LoginInfo info) {
		mLoginInfo = info;
	}

	/**
	 * 登录用户信息，内存中没有时从保存的登录信息恢复
	 */
	public static LoginInfo getLoginInfo() {
		// Restores from preferences lazily. setLoginInfo(null) clears only the in-memory copy, so
		// the next call reloads the saved profile if one remains.
		if (mLoginInfo == null) {
			String text = BmpPrefUtil.getString(BmpPrefSettings.SETTINGS_LOGIN_INFO.getId());
			if (!Tools.isEmpty(text)) {
				try {
					mLoginInfo = new Gson().fromJson(text, LoginInfo.class);
				} catch (Exception e) {
					mLoginInfo = null;
				}
			}
		}
		return mLoginInfo;
	}

	public static String getSalerId() {
		LoginInfo info = getLoginInfo();
		return info == null ? null : info.getSalerId();
	}

	/**
	 * 本地数据所属的登录用户，未登录时为null
	 */
	public static String getLoginId() {
		return getSalerId();
	}
}
