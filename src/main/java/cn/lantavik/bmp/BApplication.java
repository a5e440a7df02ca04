/*
 * Sets up process-wide state when the app starts. It stores the application context for static
 * helpers, then initializes the image loader and the sound, vibration and settings managers used
 * for message alerts.
 */
package cn.lantavik.bmp;

import android.app.Application;
import android.content.Context;

import cn.lantavik.bmp.notifiMgr.SettingModule;
import cn.lantavik.bmp.notifiMgr.VibrateManager;
import cn.lantavik.bmp.notifiMgr.VoiceManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口，初始化全局上下文、图片加载和消息提醒
 */
public class BApplication extends Application {
	public static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the other steps because BmpPrefUtil and UrlConstant read
		// BApplication.mContext.
		mContext = getApplicationContext();
		// 图片加载
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 消息提醒的声音、震动和开关
		VoiceManager.getVoiceManager().init(this);
		VibrateManager.getVibrateManager().init(this);
		SettingModule.getSettingModule().init(this);
	}
}
