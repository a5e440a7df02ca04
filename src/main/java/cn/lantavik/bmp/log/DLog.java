/*
 * Log wrapper in which d and i print only in debug builds, while w always prints.
 */
package cn.lantavik.bmp.log;

import android.util.Log;

import cn.lantavik.bmp.BuildConfig;

/**
 * 日志输出
 */
public class DLog {
	private static final boolean DEBUG = BuildConfig.DEBUG;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf turns a null message into the text null.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
