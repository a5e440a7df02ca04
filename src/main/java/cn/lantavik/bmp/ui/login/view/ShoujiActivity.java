/*
 * Collects a name, a mobile number and an SMS code, and registers them under the logged-in
 * salesperson's salerId. The get-code button posts salerId and phone to DELAR_REGITER_CHECKNO.
 * Only a successful reply starts a 60-second countdown that keeps the button disabled. The confirm
 * button is enabled by afterTextChanged once all three fields have text, and it posts all four
 * values to DELAR_REGITER. On success it saves the phone under KEY_LOGIN_NAME and opens
 * LoginActivity. The single mCountTimer is shared: cancelTimer restores the get-code button and
 * runs after registration failures and on destroy.
 */
package cn.lantavik.bmp.ui.login.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.lantavik.bmp.BApplication;
import cn.lantavik.bmp.R;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.BmpPrefUtil;
import cn.lantavik.bmp.common.UrlConstant;
import cn.lantavik.bmp.net.HttpHandler;
import cn.lantavik.bmp.net.NetCallBack;
import cn.lantavik.bmp.utils.CommonUtils;
import cn.lantavik.bmp.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoujiActivity extends Activity implements TextWatcher {
	private EditText editName;
	private EditText editPhone;
	private EditText editCheckNo;
	private Button btn_yanzhen;
	private Button bt1;

	/**
	 * name, phone and checkNo are overwritten on every edit by afterTextChanged and again by the
	 * click handlers just before sending.
	 */
	private String name;
	private String phone;
	private String checkNo;
	private CountDownTimer mCountTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.regsiter_phone);
		editName = (EditText) findViewById(R.id.editName);
		editName.addTextChangedListener(this);
		editPhone = (EditText) findViewById(R.id.editPhone);
		editPhone.addTextChangedListener(this);
		editCheckNo = (EditText) findViewById(R.id.editCheckNo);
		editCheckNo.addTextChangedListener(this);
		btn_yanzhen = (Button) findViewById(R.id.btn_yanzhen);
		// Starts clickable; the countdown disables it and re-enables it when it ends.
		btn_yanzhen.setClickable(true);

		btn_yanzhen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastDoubleClick drops rapid repeat taps, so one tap sends at most one code
				// request.
				if (!CommonUtils.isFastDoubleClick()) {
					// Only the length is checked; any 11 characters after trimming pass, and the
					// trimmed text is what gets sent.
					if (editPhone.getText().toString().trim().length() != 11) {
						ToastUtil.getInstance().showMessage(
								BApplication.mContext, "请输入正确手机号码");
					} else {// 发送验证码
						phone = editPhone.getText().toString().trim();
						
						String salerId = BMPAppManager.getLoginInfo().getSalerId();
						getCheckNo(salerId, phone);
					}
				}

			}
		});
		bt1 = (Button) findViewById(R.id.queding);
		// Starts unclickable until afterTextChanged sees text in all three fields.
		bt1.setClickable(false);
		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CommonUtils.isFastDoubleClick()) {
					name = editName.getText().toString();
					// The name is taken untrimmed and must be 1 to 12 characters; a 13-character
					// name gets the real-name prompt instead.
					if (name.length() <= 12 && !name.equals("")) {
						if (editPhone.getText().toString().trim().length() != 11) {
							ToastUtil.getInstance().showMessage(
									BApplication.mContext, "请输入正确手机号码");
						} else {
							phone = editPhone.getText().toString().trim();
							// The code is sent exactly as typed, without trimming.
							checkNo = editCheckNo.getText().toString();

							String salerId = BMPAppManager.getLoginInfo().getSalerId();
							postData(salerId, phone, checkNo, name);
						}
					} else {
						ToastUtil.getInstance().showMessage(
								BApplication.mContext, "请输入真实姓名");
					}
				}
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	@SuppressLint("NewApi")
	public void afterTextChanged(Editable editable) {
		// One watcher serves all three fields, so an edit to any of them re-checks all three.
		name = editName.getText().toString();
		phone = editPhone.getText().toString();
		checkNo = editCheckNo.getText().toString();

		// Only clickability and background change; the text stays white in both states.
		if (name.equals("") || phone.equals("") || checkNo.equals("")) {
			bt1.setClickable(false);
			bt1.setTextColor(Color.WHITE);
			bt1.setBackground(getResources().getDrawable(R.drawable.buk));
		} else {
			bt1.setClickable(true);
			bt1.setTextColor(Color.WHITE);
			bt1.setBackground(getResources().getDrawable(R.drawable.buk1));
		}
	}

	private void startTimer() {
		// Cancelling first keeps two countdowns from driving the button at once.
		cancelTimer();
		// Runs 60000 ms with 1000 ms ticks. The label shows whole seconds left by integer
		// division, so 59999 ms shows 59.
		mCountTimer = new CountDownTimer(60000, 1000) {
			@SuppressWarnings("deprecation")
			@Override
			public void onTick(long millisUntilFinished) {
				btn_yanzhen.setText("倒计时" + millisUntilFinished / 1000 + "秒");
				btn_yanzhen
						.setBackgroundColor(getResources().getColor(
								R.color.color_c0c0c0));
				btn_yanzhen.setTextColor(Color.WHITE);
				// Set on every tick, so the button stays disabled for the whole countdown.
				btn_yanzhen.setClickable(false);

			}

			@SuppressWarnings("deprecation")
			@Override
			public void onFinish() {
				btn_yanzhen.setText("获取验证码");
				btn_yanzhen.setTextColor(Color.WHITE);
				btn_yanzhen.setBackgroundColor(getResources().getColor(
						R.color.col_fd6d30));
				btn_yanzhen.setClickable(true);
			}
		}.start();
	}

	private void cancelTimer() {
		if (mCountTimer != null) {
			// CountDownTimer.cancel does not call onFinish, so it is called directly to restore
			// the label, color and clickability.
			mCountTimer.onFinish();
			mCountTimer.cancel();
			// Clearing the field makes later cancelTimer calls do nothing.
			mCountTimer = null;
		}

	}

	public void postData(String salerId, String mobile, String verifyCode,
			String fullname) {
		// initUrl runs before each request, ahead of reading the URL constant.
		UrlConstant.initUrl();
		try {
			JSONObject obj = new JSONObject();
			obj.put("salerId", salerId);// 销售顾问ID
			obj.put("mobile", mobile);// 手机号
			obj.put("verifyCode", verifyCode);// 验证码
			obj.put("fullname", fullname);// 姓名
			HttpHandler.getInstance().post(UrlConstant.DELAR_REGITER, obj,
					new NetCallBack() {
						@Override
						public void onSuccess(String result, String executeStatus) {

							// The success toast, saving the phone and going to LoginActivity all
							// happen only when salerId is non-null.
							if (salerId != null) {
								ToastUtil.getInstance().showMessage(
										BApplication.mContext, "注册个人信息成功");
								BmpPrefUtil.putString("KEY_LOGIN_NAME", mobile);
								Intent intent = new Intent(ShoujiActivity.this,
										LoginActivity.class);
								startActivity(intent);
								ShoujiActivity.this.finish();
							}
						}

						@Override
						public void onException(String errorCode, String errorMsg) {
							// A rejected registration stops the countdown at once, so a new code
							// can be requested right away.
							cancelTimer();
							// These three codes show the server's own message; any other code
							// shows the generic failure text.
							if (errorCode.equals("30000025")) {
								ToastUtil.getInstance().showMessage(
										BApplication.mContext, errorMsg);
							} else if (errorCode.equals("MSG1020003")) {
								ToastUtil.getInstance().showMessage(
										BApplication.mContext, errorMsg);
							} else if (errorCode.equals("MSG1020005")) {
								ToastUtil.getInstance().showMessage(
										BApplication.mContext, errorMsg);
							} else {
								ToastUtil.getInstance().showMessage(
										BApplication.mContext, "注册个人信息失败");
							}
						}

						@Override
						public void onError(Exception e) {
							cancelTimer();
							ToastUtil.getInstance().showMessage(
									BApplication.mContext, "注册个人信息失败");
						}
					});
		} catch (JSONException e) {
			cancelTimer();
			e.printStackTrace();
		}
	}

	public void getCheckNo(String salerId, String mobile) {
		UrlConstant.initUrl();
		try {
			JSONObject obj = new JSONObject();
			obj.put("salerId", salerId);// 销售顾问ID
			obj.put("mobile", mobile);// 手机号
			HttpHandler.getInstance().post(UrlConstant.DELAR_REGITER_CHECKNO,
					obj, new NetCallBack() {

						@Override
						public void onSuccess(String result, String executeStatus) {
							ToastUtil.getInstance().showMessage(
									BApplication.mContext, "验证码发送成功");
							// The countdown starts only after the server confirms sending; on
							// failure the button stays clickable.
							startTimer();
						}

						@Override
						public void onException(String errorCode, String errorMsg) {
							// Code "30000025" gets a fixed "phone already registered" message,
							// "MSG1020002" shows the server's message, and other codes show the
							// generic failure text.
							if (errorCode.equals("30000025")) {
								ToastUtil.getInstance().showMessage(
										BApplication.mContext, "手机号已注册！");
							} else if (errorCode.equals("MSG1020002")) {
								ToastUtil.getInstance().showMessage(
										BApplication.mContext, errorMsg);
							} else {
								ToastUtil.getInstance().showMessage(
										BApplication.mContext, "验证码发送失败");
							}

						}

						@Override
						public void onError(Exception e) {
							ToastUtil.getInstance().showMessage(
									BApplication.mContext, "验证码发送失败");

						}
					});
		} catch (JSONException e) {
			cancelTimer();
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before super.onDestroy so no tick reaches the views afterwards.
		cancelTimer();
		super.onDestroy();
	}

	
}
