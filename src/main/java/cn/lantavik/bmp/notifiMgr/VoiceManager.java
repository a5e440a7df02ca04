/*
 * Holds the device's default notification ringtone in one eagerly created instance; init loads it,
 * and playSound does nothing before init or when no ringtone could be resolved.
 */
package cn.lantavik.bmp.notifiMgr;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.provider.Settings;

/**
 * 声音相关的管理类
 */
public class VoiceManager {
	private static final VoiceManager VOICE_MANAGER = new VoiceManager();
	private Ringtone mRingtone;

	private VoiceManager() {

	}

	public static VoiceManager getVoiceManager() {
		return VOICE_MANAGER;
	}

	public void init(Context ctx) {
		mRingtone = RingtoneManager.getRingtone(ctx, Settings.System.DEFAULT_NOTIFICATION_URI);
	}

	/**
	 * 播放默认的通知声音
	 */
	public void playSound() {
		if (mRingtone != null) {
			mRingtone.play();
		}
	}
}
