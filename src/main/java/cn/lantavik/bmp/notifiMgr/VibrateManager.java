/*
 * Wraps the system vibrator in one eagerly created instance; until init runs with a context, both
 * vibrate methods do nothing.
 */
package cn.lantavik.bmp.notifiMgr;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动控制管理类
 */
public class VibrateManager {

	private static final VibrateManager VIBRATE_MANAGER = new VibrateManager();
	private Vibrator vibrator;

	private VibrateManager() {
	}

	public static VibrateManager getVibrateManager() {
		return VIBRATE_MANAGER;
	}

	public void init(Context ctx) {
		vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * 简单的震动提醒
	 * @param value 震动时间
	 */
	public void vibrate(long value) {
		if (vibrator != null) {
			vibrator.vibrate(value);
		}
	}
	
	/**
	 * 按时长数组的模式震动；
	 * repeat为重复开始的下标，-1只运行一次,不循环
	 * @param value
	 * @param repeat
	 */
	public void vibrate(long[] value, int repeat) {
		// Example: {0, 200, 100, 200} with repeat -1 waits 0 ms, vibrates 200 ms, pauses 100 ms,
		// vibrates 200 ms, once.
		if (vibrator != null) {
			vibrator.vibrate(value, repeat);
		}
	}
}
