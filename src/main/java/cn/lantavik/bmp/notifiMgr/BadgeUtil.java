package cn.lantavik.bmp.notifiMgr;

import android.app.Notification;

/**
 * 应用图标角标：未读数由通知本身携带，系统桌面自行显示
 */
public class BadgeUtil {
	private static int mCount;

	/**
	 * 发出通知时角标数加一
	 */
	public static void sendBadgeNumber(Notification notification) {
		mCount++;
		notification.number = mCount;
	}

	/**
	 * 清除角标
	 */
	public static void clearCount(Notification notification) {
		mCount = 0;
		notification.number = 0;
	}
}
