package cn.lantavik.bmp.utils;

import android.content.Context;

/**
 * 应用信息
 */
public class CUtil {
	/**
	 * 当前应用的版本名称，取不到时返回 ""
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
