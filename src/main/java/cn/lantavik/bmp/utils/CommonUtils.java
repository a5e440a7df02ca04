package cn.lantavik.bmp.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.lantavik.bmp.BApplication;
import cn.lantavik.bmp.R;
import cn.lantavik.bmp.common.BMPAppManager;

import com.yuntongxun.ecsdk.ECDevice;

import java.util.LinkedList;
import java.util.List;

/**
 * 通用工具：Activity管理、网络、尺寸换算等
 */
public class CommonUtils {
	private static final List<Activity> mActivities = new LinkedList<Activity>();
	private static long lastClickTime;

	/**
	 * 记录已打开的Activity
	 */
	public static void add(Activity activity) {
		mActivities.add(activity);
	}

	public static void remove(Activity activity) {
		mActivities.remove(activity);
	}

	/**
	 * 结束程序（关闭所有Activity，注销云通讯，清掉内存中的登录状态），在新任务中打开指定界面
	 */
	public static void finishProgramRestart(Activity activity, Class<?> cls) {
		ECDevice.logout();
		BMPAppManager.setLoginAccount(null);
		BMPAppManager.setLoginInfo(null);
		for (Activity act : new LinkedList<Activity>(mActivities)) {
			if (act != activity) {
				act.finish();
			}
		}
		Intent intent = new Intent(activity, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 应用是否在前台
	 */
	public static boolean isAppOnForeground() {
		Context context = BApplication.mContext;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.processName.equals(context.getPackageName())
					&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 防止按钮连续点击（500毫秒内）
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long interval = time - lastClickTime;
		lastClickTime = time;
		return interval >= 0 && interval < 500;
	}

	/**
	 * 检查网络，无网络时提示
	 */
	public static boolean validateInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		ToastUtil.getInstance().showMessage(context, context.getString(R.string.check_connection));
		return false;
	}

	/**
	 * 可用内存（MB）
	 */
	public static long getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem / 1024 / 1024;
	}

	public static int toInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 服务器的动态类型（0 文字聊天 1 签到 2 外链点击）转为本地动态类型：
	 * 文字聊天为26（打开聊天），外链点击为22（打开产品页），其他返回-1
	 */
	public static int getDynamicType(int dynamicType) {
		switch (dynamicType) {
		case 0:
			return 26;
		case 2:
			return 22;
		default:
			return -1;
		}
	}
}
