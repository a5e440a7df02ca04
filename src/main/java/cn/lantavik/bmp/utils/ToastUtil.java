/*
 * Shows toasts through one lazily created shared instance that remembers the last toast it made,
 * so each message cancels the one still showing before its own appears. The centered and
 * image-result variants take the same path with gravity set to the middle of the screen.
 */
package cn.lantavik.bmp.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ToastUtil {
	private static ToastUtil mInstance;
	private Toast mToast;

	public static ToastUtil getInstance() {
		if (mInstance == null) {
			mInstance = new ToastUtil();
		}
		return mInstance;
	}

	public void showMessage(Context context, String msg) {
		showMessage(context, msg, Toast.LENGTH_SHORT);
	}

	public void showMessage(Context context, String msg, int duration) {
		// Cancelling first makes a quick run of messages replace the previous one instead of
		// queueing behind it.
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(context.getApplicationContext(), msg, duration);
		mToast.show();
	}

	/**
	 * 居中显示
	 */
	public void showCenterMessage(Context context, String msg) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	/**
	 * 图片操作的结果提示
	 */
	public void showImageMessage(Context context, String msg) {
		showCenterMessage(context, msg);
	}
}
