/*
 * Keeps the message, sound and vibration switches for notifications as booleans through
 * BmpPrefUtil under fixed keys, behind one eagerly created instance. Every getter returns true
 * when nothing is stored yet.
 */
package cn.lantavik.bmp.notifiMgr;

import android.content.Context;
import android.content.SharedPreferences;

import cn.lantavik.bmp.common.BmpPrefUtil;

/**
 * 消息提示设置，通知开关控制类
 */
public class SettingModule {
	
	private static final SettingModule SETTING_MODULE = new SettingModule();
	private SharedPreferences sharedPreferences;
    
	private SettingModule(){}
	
	public static SettingModule getSettingModule() {
		return SETTING_MODULE;
	}
	
	/**
	 * Each switch is read, falling back to true, and written back, so after this call all three
	 * keys exist in storage.
	 */
	public void init(Context ctx) {
		// 将当前的开关状态（或默认值）写回存储
		setMessageNotifySwitch(getMessageNotifySwitchState());
		setNotifyVibrateSwitch(getNotifyVibrateSwitchState());
		setNotifyVoiceSwitch(getNotifyVoiceSwitchState());
	}
	
	/**
	 * 设置通知消息开关
	 * @param value
	 */
	public void setMessageNotifySwitch(boolean value) {
		// The key must match the one in getMessageNotifySwitchState, or the setting is never read
		// back.
		BmpPrefUtil.putBoolean("msg_notify", value);
	}
	
	/**
	 * 设置通知消息时的声音开关
	 * 
	 * @param value
	 */
	public void setNotifyVoiceSwitch(boolean value) {
		BmpPrefUtil.putBoolean("msg_notify_voice", value);
	}

	/**
	 * 设置通知消息时的震动开关
	 * 
	 * @param value
	 */
	public void setNotifyVibrateSwitch(boolean value) {
		BmpPrefUtil.putBoolean("msg_notify_vibrate", value);
	}

	/**
	 * 获取消息提醒开关状态
	 * @return
	 */
	public boolean getMessageNotifySwitchState() {
		// A fresh install with no stored value shows notifications.
		return BmpPrefUtil.getBoolean("msg_notify", true);
	}

	/**
	 * 获取声音提醒的开关状态
	 * @return
	 */
	public boolean getNotifyVoiceSwitchState() {
		return BmpPrefUtil.getBoolean("msg_notify_voice", true);
	}

	/**
	 * 获取震动提醒的开关状态
	 * @return
	 */
	public boolean getNotifyVibrateSwitchState() {
		return BmpPrefUtil.getBoolean("msg_notify_vibrate", true);
	}
}
