/*
 * Thin static wrapper over one private SharedPreferences file. The file is fetched through
 * BApplication.mContext on every call, so BApplication.onCreate must have run first.
 */
package cn.lantavik.bmp.common;

import android.content.Context;
import android.content.SharedPreferences;

import cn.lantavik.bmp.BApplication;

/**
 * 应用配置存储（SharedPreferences）
 */
public class BmpPrefUtil {
	public static final String PREF_NAME = "bmp_pref";

	private static SharedPreferences getPref() {
		return BApplication.mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void putBoolean(String key, boolean value) {
		// commit writes synchronously, so a read made right after the write sees the new value.
		getPref().edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPref().getBoolean(key, defValue);
	}

	/**
	 * 保存字符串，值为null时删除该项
	 */
	public static void putString(String key, String value) {
		// Removing the key instead of storing null means getString afterwards returns its default.
		if (value == null) {
			getPref().edit().remove(key).commit();
		} else {
			getPref().edit().putString(key, value).commit();
		}
	}

	public static String getString(String key) {
		return getString(key, null);
	}

	public static String getString(String key, String defValue) {
		return getPref().getString(key, defValue);
	}
}
