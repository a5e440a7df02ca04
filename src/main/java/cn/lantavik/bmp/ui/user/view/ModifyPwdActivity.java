/*
 * Changes the login password. On submit, the three fields are checked against each other and
 * against the password stored under KEY_LOGIN_PWD. If every check passes, salerId plus the new and
 * old passwords are posted and a blocking LoadDialog is shown. On a success status the new
 * password is saved locally, and a MODIFY_PWD_SUCCESS message makes handler finish the activity.
 * Each field has a clear button whose visibility follows focus and text changes through
 * EtOnFocusChangedListener and AddTextWatcher.
 */
package cn.lantavik.bmp.ui.user.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.BmpPrefUtil;
import cn.lantavik.bmp.common.UrlConstant;
import cn.lantavik.bmp.net.HttpHandler;
import cn.lantavik.bmp.net.HttpUtil;
import cn.lantavik.bmp.net.NetCallBack;
import cn.lantavik.bmp.ui.BaseActivity;
import cn.lantavik.bmp.ui.NavigationConfig;
import cn.lantavik.bmp.utils.CommonUtils;
import cn.lantavik.bmp.widget.dialog.LoadDialog;

import org.json.JSONException;
import org.json.JSONObject;

@NavigationConfig(isShow = true, showLeft = true, titleValue = "修改密码")
public class ModifyPwdActivity extends BaseActivity implements
		View.OnClickListener {
	

	private Context mContext;
	private EditText etOldPwd;
	private EditText etNewPwd;
	private Button btnSubmit;
	private Button btnDeleteOldPwd;
	private Button btnDeletePwd;
	private Button btnDeletePwdCheck;

	private EditText etNewPwdCheck;


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Only MODIFY_PWD_SUCCESS closes the screen; any other code is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MODIFY_PWD_SUCCESS:
				finish();
				break;
			default:
				break;
			}
		}
	};
	private LoadDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		mContext = ModifyPwdActivity.this.getApplicationContext();

		setupView();
		setListener();
	}

	private void setListener() {
		btnSubmit.setOnClickListener(this);
		btnDeletePwd.setOnClickListener(this);
		btnDeleteOldPwd.setOnClickListener(this);
		btnDeletePwdCheck.setOnClickListener(this);

		etOldPwd.setOnFocusChangeListener(new EtOnFocusChangedListener(
				btnDeleteOldPwd, etOldPwd));
		etNewPwd.setOnFocusChangeListener(new EtOnFocusChangedListener(
				btnDeletePwd, etNewPwd));
		etNewPwdCheck.setOnFocusChangeListener(new EtOnFocusChangedListener(
				btnDeletePwdCheck, etNewPwdCheck));
	}

	private void setupView() {
		etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
		etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
		etNewPwdCheck = (EditText) findViewById(R.id.et_new_pwd_confirm);
		btnSubmit = (Button) findViewById(R.id.btn_modify_submit);
		btnDeletePwd = (Button) findViewById(R.id.btn_et_delete1);
		btnDeleteOldPwd = (Button) findViewById(R.id.btn_et_delete0);
		btnDeletePwdCheck = (Button) findViewById(R.id.btn_et_delete2);

		loadDialog = new LoadDialog(ModifyPwdActivity.this,
				R.style.DialogNoTitleStyle);
		// Not cancelable, so the dialog stays up until a network callback dismisses it.
		loadDialog.setCancelable(false);
		loadDialog.setText("正在修改...");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_et_delete0:
			if (etOldPwd != null) {
				etOldPwd.getText().clear();
			}
			break;
		case R.id.btn_et_delete1:
			if (etNewPwd != null) {
				etNewPwd.getText().clear();
			}
			break;
		case R.id.btn_et_delete2:
			if (etNewPwdCheck != null) {
				etNewPwdCheck.getText().clear();
			}
			break;
		case R.id.btn_modify_submit:
			if (!CommonUtils.isFastDoubleClick()) {
				String oldPwd = etOldPwd.getText().toString();
				final String newPwd = etNewPwd.getText().toString();
				String newPwdCheck = etNewPwdCheck.getText().toString();
				String salerId = BMPAppManager.getSalerId();
				String curPwd = BmpPrefUtil.getString(
						"KEY_LOGIN_PWD", "");
				// Each failing check below overwrites errorMsg, so the last failing one wins. For
				// old, new and confirm all "abc123", the same-as-old rule runs last and is shown.
				// For an empty old password with a wrong confirmation, "请输入旧密码" is shown.
				String errorMsg = null;

				// Only the confirmation is length-checked, but since it must also equal newPwd,
				// both end up with a trimmed length of 6 to 20.
				if (!validatePwd(newPwdCheck)) {
					errorMsg = "请输入6~20位字符";
				}
				if (!equelsConfirmValue(newPwd, newPwdCheck)) {
					errorMsg = "两次新密码输入不同，请重新输入";
				}
				if (TextUtils.isEmpty(newPwdCheck)) {
					errorMsg = "请重复输入新密码";
				}
				if (TextUtils.isEmpty(newPwd)) {
					errorMsg = "请入新密码";
				}
				// Compares with the stored password; an empty typed value fails here and is then
				// replaced by the empty-field message below.
				if (!equelsOldValue(curPwd, oldPwd)) {
					errorMsg = "旧密码输入有误，请重新输入";
				}
				if (TextUtils.isEmpty(oldPwd)) {
					errorMsg = "请输入旧密码";
				}
				if (!TextUtils.isEmpty(oldPwd) && oldPwd.equals(newPwd)) {
					errorMsg = "密码不能与原密码一样";
				}

				if (errorMsg != null) {
					Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject obj = new JSONObject();
						obj.put("salerId", salerId);
						obj.put("password", newPwd);
						// curPwd is sent, and it equals the typed old password because
						// equelsOldValue passed.
						obj.put("oldPassword", curPwd);
						HttpHandler.getInstance().post(UrlConstant.IM_PASSWORD_UPDATE,
								obj, new NetCallBack() {
									@Override
									public void onError(Exception e) {
										loadDialog.dismiss();
										Toast.makeText(getApplicationContext(),
												"密码修改失败，请重新再试", Toast.LENGTH_SHORT)
												.show();
									}

									@Override
									public void onException(String errorCode,
											String errorMsg) {
										loadDialog.dismiss();
										Toast.makeText(getApplicationContext(),
												"密码修改失败，请重新再试", Toast.LENGTH_SHORT)
												.show();
									}

									@Override
									public void onSuccess(String result,
											String executeStatus) {

										Log.i("123", "pwd="+executeStatus);
										if (HttpUtil.isSuccess(executeStatus)) {
											// 服务端确认后再保存新密码
											BmpPrefUtil.putString("KEY_LOGIN_PWD", newPwd);
											loadDialog.dismiss();
											Toast.makeText(getApplicationContext(),
													"密码修改成功", Toast.LENGTH_SHORT)
													.show();
											handler.sendEmptyMessage(MODIFY_PWD_SUCCESS);
										}

									}
								});
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Shown after post returns; onError, onException and a success status dismiss
					// it.
					if (loadDialog != null) {
						loadDialog.show();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard whenever the activity pauses, including just before finish after a
		// successful change.
		hideSoftInputFromWindow();
	}

	/**
	 * Message code that handler turns into finish after a confirmed change.
	 */
	private static final int MODIFY_PWD_SUCCESS = 1;

	/**
	 * Pattern of 6 to 20 ASCII letters or digits.
	 */
	private static final String matchstr = "^[a-zA-Z0-9]{6,20}$";

	// 密码验证
	private boolean validatePwd(String value) {
		// Length is measured after trimming, so "  abc123  " (6 once trimmed) passes while "abc "
		// (3) fails.
		boolean flag = true;
		if (TextUtils.isEmpty(value) || value.trim().length() > 20
				|| value.trim().length() < 6) {
			flag = false;

		}
		return flag;
	}

	// 旧密码一致
	private boolean equelsOldValue(String curValue, String value) {
		// Returns false for an empty typed value before comparing; curValue is the stored
		// password.
		boolean flag = true;
		if (TextUtils.isEmpty(value)) {
			flag = false;
		} else {
			flag = curValue.equals(value);
		}
		return flag;
	}

	// 确认新密码一致
	private boolean equelsConfirmValue(String value, String confirmValue) {
		// An empty confirmation always counts as a mismatch, even when value is also empty.
		boolean flag = true;
		if (TextUtils.isEmpty(confirmValue)) {
			flag = false;
		} else {
			flag = confirmValue.equals(value);
		}
		return flag;
	}

	// 内部类
	private class EtOnFocusChangedListener implements View.OnFocusChangeListener {
		private Button btn;
		private EditText et;

		/**
		 * Attaching the text watcher here gives each field both listeners from a single
		 * constructor call.
		 */
		public EtOnFocusChangedListener(Button btn, EditText et) {
			this.btn = btn;
			this.et = et;
			et.addTextChangedListener(new AddTextWatcher(this.btn));
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus shows the clear button only for non-empty text; losing focus always
			// hides it, even if text remains.
			if (hasFocus) {
				if (et.getText().toString().length() > 0) {
					btn.setVisibility(View.VISIBLE);
				}
			} else {
				btn.setVisibility(View.GONE);
			}
		}
	}

	private class AddTextWatcher implements TextWatcher {
		private Button btn;

		public AddTextWatcher(Button btn) {
			this.btn = btn;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// start and count describe the latest edit. Clearing all text gives start 0 and count
			// 0, which hides the button, and typing a first character gives start 0 and count 1,
			// which shows it. Deleting a later character, such as start 3 and count 0, keeps the
			// button visible.
			if (start <= 0 && count <= 0) {
				btn.setVisibility(View.GONE);
			} else {
				btn.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}


	/**
	 * 隐藏键盘
	 */
	private void hideSoftInputFromWindow() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 用窗口的令牌，没有获得焦点的控件时也可用
		inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
