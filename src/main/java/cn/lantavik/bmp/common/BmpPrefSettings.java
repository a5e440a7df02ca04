/*
 * Preference keys for login data; getId returns the key string that BmpPrefUtil stores each value
 * under.
 */
package cn.lantavik.bmp.common;

/**
 * 登录信息在配置中的存储项
 */
public enum BmpPrefSettings {
	/** 自动登录的账号 */
	SETTINGS_REGIST_AUTO("com.lantavik.bmp.setting_regist_auto"),
	/** 登录返回的用户信息 */
	SETTINGS_LOGIN_INFO("com.lantavik.bmp.setting_login_info");

	private final String mId;

	BmpPrefSettings(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}
}
