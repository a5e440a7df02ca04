/*
 * Settings screen with three checkboxes that turn message notifications, notification sound and
 * vibration on or off. onCreate finds the boxes, makes this activity their listener, then loads
 * each one's stored value, which defaults to on. Each later toggle is passed straight to the
 * SettingModule singleton, and the screen does no saving of its own.
 */
package cn.lantavik.bmp.ui.user.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.common.BmpPrefUtil;
import cn.lantavik.bmp.notifiMgr.SettingModule;
import cn.lantavik.bmp.ui.BaseActivity;
import cn.lantavik.bmp.ui.NavigationConfig;

/**
 * 消息提醒
 *
 */
@NavigationConfig(isShow = true, showLeft = true, titleValue = "消息提醒")
public class MsgNotifyActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private SharedPreferences sharedPreferences;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_notify);
		
		CheckBox notify_switch = (CheckBox) findViewById(R.id.notify_switch);
		CheckBox voice_switch = (CheckBox) findViewById(R.id.voice_switch);
		CheckBox vibrate_switch = (CheckBox) findViewById(R.id.vibrate_switch);

		// Listeners are attached before setChecked below, so when a stored value differs from the
		// box's layout state, loading it fires onCheckedChanged and writes that same value back
		// through SettingModule.
		notify_switch.setOnCheckedChangeListener(this);
		voice_switch.setOnCheckedChangeListener(this);
		vibrate_switch.setOnCheckedChangeListener(this);

		notify_switch.setChecked(BmpPrefUtil.getBoolean("msg_notify",true));
		voice_switch.setChecked(BmpPrefUtil.getBoolean("msg_notify_voice",true));
		vibrate_switch.setChecked(BmpPrefUtil.getBoolean("msg_notify_vibrate",true));
	}
	
	@Override
	public void onCheckedChanged(CompoundButton bt, boolean value) {
		// Dispatch is by view id, so clicks from any other view id fall through to default and are
		// ignored.
		switch (bt.getId()) {
		case R.id.notify_switch:
			SettingModule.getSettingModule().setMessageNotifySwitch(value);
			break;
		case R.id.voice_switch:
			SettingModule.getSettingModule().setNotifyVoiceSwitch(value);
			break;
		case R.id.vibrate_switch:
			SettingModule.getSettingModule().setNotifyVibrateSwitch(value);
			break;
		default:
			break;
		}
	}
}
