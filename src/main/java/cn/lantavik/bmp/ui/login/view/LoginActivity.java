/*
 * Drives a login screen that switches between two layouts based on the typed name. A name starting
 * with "1" gives a phone login with user name and password; any other name gives a dealer login
 * with dealer number, store number and password. Text watchers keep the layout and the two login
 * buttons' enabled state in step with the fields. A background account lookup fills the dealer
 * password when it was saved. Clicks validate input and hand the request to LoginPresenter, which
 * calls back through ILoginView to show or dismiss the loading dialog and report errors. Results
 * arrive as broadcasts: a successful SDK connect saves the account and opens the main screen, and
 * a dealer-login broadcast opens ShoujiActivity.
 */
package cn.lantavik.bmp.ui.login.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.lantavik.bmp.BApplication;
import cn.lantavik.bmp.R;
import cn.lantavik.bmp.bean2.Account;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.BmpPrefUtil;
import cn.lantavik.bmp.common.TextWatcherImpl;
import cn.lantavik.bmp.dao2.AccountDao;
import cn.lantavik.bmp.ui.home.MainFragmentActivity;
import cn.lantavik.bmp.ui.login.presenter.LoginPresenter;
import cn.lantavik.bmp.utils.CommonUtils;
import cn.lantavik.bmp.utils.ToastUtil;
import cn.lantavik.bmp.utils.Tools;
import cn.lantavik.bmp.widget.dialog.LoadDialog;
import cn.lantavik.bmp.yun.SDKCoreHelper;

import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.ECDevice;

import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener,
		ILoginView {

	private ImageView func_sel1, user_sel;
	private EditText delarOrphone, store_number, et_login_pwd_delar;
	private EditText et_login_pwd_phone;
	private Button login_btn, login_btn2;
	private ImageView iconLogin;
	public static final String EXTRA_NAME = "extra_name";
	public static final String EXTRA_GOSELSHOP = "extra_goshop";
	public static final String EXTRA_DEALER_NAME = "extra_dealer_name";
	public static final String FROM_LOGIN = "from_login_to_sel";
	public static final String FORM_FIRST_SELSHOP = "from_first_sel";
	public static final String EXTRA_STORE_NAME = "extra_store_name";
	private RelativeLayout login_rl, login_rl2, delarLogin, phoneLogin;
	private RelativeLayout rl_login_pwd_delar, rl_login_pwd_phone;
	private ImageView pwd_clear;
	private ImageView pwd_clear1;
	/**
	 * The checked state of cbox_save_pwd is stored as the "env_test" preference, and that of kaifa
	 * as "env_kaifa", just before each login request.
	 */
	private CheckBox cbox_save_pwd, kaifa;
	/**
	 * Passed to loginTask as the save flag for phone login, and gates the phone-password prefill
	 * in initAllView.
	 */
	boolean isSaveUser = false;
	/**
	 * Save flag passed to delarLoginTask for dealer login.
	 */
	boolean isSaveUser1 = false;
	private PopupWindow mPopupWindow = null;
	private boolean isfisrtSelShop = true;
	/**
	 * Set when the user cancels the loading dialog; the receiver then drops the next successful
	 * connect instead of entering the main screen, and resets the flag.
	 */
	private boolean isInterruptLog = false;
	private List<Account> accouts = null;
	private LoadDialog loadDialog;
	/**
	 * Login mode codes exposed as public constants; inside this class the active mode is tracked
	 * by mIsLoginDelar.
	 */
	public static final int LOGIN_MODE_PHONE = 1;
	public static final int LOGIN_MODE_DEALER = 2;
	private ScrollView scrollView;
	/**
	 * True while the typed user name does not start with "1"; only then can checkBtnUse enable the
	 * dealer login button.
	 */
	private boolean mIsLoginDelar = false;
	private LoginPresenter mLoginPresenter;
	private Context mContext;

	public static final int SEL_STORES_RESULTCODE = 0x00;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		mLoginPresenter = new LoginPresenter(this, mContext);
		setContentView(R.layout.login_activity);
		LinearLayout ln = (LinearLayout) findViewById(R.id.ll);
		ln.setOnClickListener(this);
		initAllView();
		// Clears the first-login flag held by BMPAppManager.
		BMPAppManager.setFirstLogin(false);
		registerBrodcat();
		initData();
	}

	private void initData() {
		checkBtnUse();
	}

	/**
	 * Binds the views, ties each clear icon to its field's focus, configures the cancellable
	 * loading dialog, prefills the saved user name and picks the starting layout.
	 */
	private void initAllView() {
		iconLogin = (ImageView) findViewById(R.id.member_img);
		iconLogin.setImageDrawable(getResources().getDrawable(
				R.drawable.login_ico_member));

		delarLogin = (RelativeLayout) findViewById(R.id.delarLogin);
		rl_login_pwd_delar = (RelativeLayout) findViewById(R.id.rl_login_pwd_delar);
		rl_login_pwd_phone = (RelativeLayout) findViewById(R.id.rl_login_pwd_phone);
		delarOrphone = (EditText) findViewById(R.id.text_user);
		user_sel = (ImageView) findViewById(R.id.user_sel);
		delarOrphone.setFocusable(true);
		delarOrphone.setFocusableInTouchMode(true);
		delarOrphone.requestFocus();
		// Each clear icon is visible only while its field has focus; tapping it empties that field
		// in onClick.
		delarOrphone
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							user_sel.setVisibility(View.VISIBLE);

						} else {
							user_sel.setVisibility(View.GONE);
						}
					}
				});
		store_number = (EditText) findViewById(R.id.store_number);
		func_sel1 = (ImageView) findViewById(R.id.func_sel1);
		store_number
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							func_sel1.setVisibility(View.VISIBLE);

						} else {
							func_sel1.setVisibility(View.GONE);
						}

					}
				});

		et_login_pwd_delar = (EditText) findViewById(R.id.et_login_pwd_delar);
		pwd_clear = (ImageView) findViewById(R.id.pwd_clear);

		et_login_pwd_delar
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						if (hasFocus) {
							pwd_clear.setVisibility(View.VISIBLE);

						} else {
							pwd_clear.setVisibility(View.GONE);
						}
					}
				});

		et_login_pwd_phone = (EditText) findViewById(R.id.et_login_pwd_phone);
		pwd_clear1 = (ImageView) findViewById(R.id.pwd_clear1);

		et_login_pwd_phone
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						if (hasFocus) {
							pwd_clear1.setVisibility(View.VISIBLE);

						} else {
							pwd_clear1.setVisibility(View.GONE);
						}
					}
				});

		login_rl = (RelativeLayout) findViewById(R.id.login_rl);
		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);

		login_rl2 = (RelativeLayout) findViewById(R.id.login_rl2);
		login_btn2 = (Button) findViewById(R.id.login_btn2);
		login_btn2.setOnClickListener(this);
		kaifa = (CheckBox) findViewById(R.id.kaifa);
		cbox_save_pwd = (CheckBox) findViewById(R.id.is_save_pwd);
		user_sel.setOnClickListener(this);
		pwd_clear1.setOnClickListener(this);
		pwd_clear.setOnClickListener(this);
		func_sel1.setOnClickListener(this);

		loadDialog = new LoadDialog(this, R.style.DialogNoTitleStyle);
		loadDialog.setText(R.string.login_load_text);
		loadDialog.setCancelable(true);
		// Cancelling is possible because setCancelable(true); it marks the login as interrupted
		// here and in the presenter, so a later success broadcast is ignored.
		loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialog != null) {
					dialog.dismiss();
				}
				isInterruptLog = true;
				mLoginPresenter.setInterruptLog(isInterruptLog);
			}
		});
		// The prefill runs before the text watchers are attached at the end of this method, so it
		// neither switches the layout nor starts the account lookup; checkBtnUse runs once
		// afterwards from initData.
		delarOrphone.setText(BmpPrefUtil.getString("KEY_LOGIN_NAME"));
		et_login_pwd_phone.setText(isSaveUser ? BmpPrefUtil
				.getString("KEY_LOGIN_PWD") : "");

		// A stored false for KEY_IS_FIRST_LOGIN starts the screen in phone mode; a missing key
		// defaults to true and keeps the layout as inflated.
		if (!BmpPrefUtil.getBoolean("KEY_IS_FIRST_LOGIN", true)) {
			iconLogin.setImageDrawable(getResources().getDrawable(
					R.drawable.login_ico_phone));
			rl_login_pwd_phone.setVisibility(View.VISIBLE);
			rl_login_pwd_delar.setVisibility(View.GONE);
			delarLogin.setVisibility(View.GONE);
			login_rl.setVisibility(View.VISIBLE);
			login_rl2.setVisibility(View.GONE);
		}

		delarOrphone.addTextChangedListener(userNameTextWatcherImpl);
		// The store number and both password fields share one watcher that only re-evaluates the
		// buttons.
		store_number.addTextChangedListener(pwdTextWatcherImpl);
		et_login_pwd_delar.addTextChangedListener(pwdTextWatcherImpl);
		et_login_pwd_phone.addTextChangedListener(pwdTextWatcherImpl);
	}

	@Override
	public void onClick(View v) {
		// One handler serves the background tap, the four clear icons and both login buttons,
		// dispatched by view id.
		switch (v.getId()) {
		case R.id.ll:
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.user_sel:

			delarOrphone.setText("");
			break;
		case R.id.func_sel1:

			store_number.setText("");
			break;
		case R.id.pwd_clear:

			et_login_pwd_delar.setText("");
			break;
		case R.id.pwd_clear1:

			et_login_pwd_phone.setText("");
			break;
		case R.id.login_btn:
			MobclickAgent.onEvent(mContext, "loginClick");
			// isFastDoubleClick filters rapid repeated taps so one press does not start two login
			// requests.
			if (!CommonUtils.isFastDoubleClick()) {
				String nameText = delarOrphone.getText().toString().trim();
				String pwdText = et_login_pwd_phone.getText().toString().trim();
				if (TextUtils.isEmpty(nameText) || TextUtils.isEmpty(pwdText)) {
					ToastUtil.getInstance().showMessage(BApplication.mContext,
							"用户名和密码不可为空");
					break;
				}
				// A phone name must be exactly 11 characters; for example a 10-digit entry shows
				// the phone-number prompt and stops here.
				if (nameText.length() != 11) {
					ToastUtil.getInstance().showMessage(BApplication.mContext,
							"请输入正确的手机号码");
					break;
				}
				// Without a network nothing is sent; the two environment flags are stored just
				// before the request is started.
				if (CommonUtils.validateInternet(this)) {
					boolean isTest = cbox_save_pwd.isChecked();
					boolean isKai = kaifa.isChecked();
					BmpPrefUtil.putBoolean("env_test", isTest);
					BmpPrefUtil.putBoolean("env_kaifa", isKai);
					mLoginPresenter.loginTask(nameText, pwdText, isSaveUser);
				}
			}

			break;
		case R.id.login_btn2:

			if (!CommonUtils.isFastDoubleClick()) {
				String delarNo = delarOrphone.getText().toString().trim();
				String storeNo = store_number.getText().toString().trim();
				String pwd = et_login_pwd_delar.getText().toString().trim();
				// Dealer login needs all three fields non-empty; unlike phone login, no length
				// rule applies.
				if (TextUtils.isEmpty(delarNo) || TextUtils.isEmpty(storeNo)
						|| TextUtils.isEmpty(pwd)) {
					ToastUtil.getInstance().showMessage(BApplication.mContext,
							"用户名和密码不可为空");
					break;
				}
				if (CommonUtils.validateInternet(this)) {
					boolean isT = cbox_save_pwd.isChecked();
					boolean isK = kaifa.isChecked();
					BmpPrefUtil.putBoolean("env_test", isT);
					BmpPrefUtil.putBoolean("env_kaifa", isK);

					mLoginPresenter.delarLoginTask(delarNo, storeNo, pwd,
							isSaveUser1);
				}
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 校验按钮是否可用
	 */
	@SuppressLint("NewApi")
	public void checkBtnUse() {

		// At most one button ends up enabled. The dealer button needs dealer mode plus user name,
		// store number and dealer password. Failing that, the phone button needs user name and
		// phone password; otherwise both are disabled. For example "A01", "12" and "pw" in dealer
		// mode enable login_btn2 and disable login_btn.
		String userName = delarOrphone.getText().toString().trim();
		String storeNum = store_number.getText().toString().trim();
		String pwdDelar = et_login_pwd_delar.getText().toString().trim();
		String pwdPhone = et_login_pwd_phone.getText().toString().trim();
		if (!Tools.isEmpty(userName) && !Tools.isEmpty(storeNum)
				&& !Tools.isEmpty(pwdDelar) && mIsLoginDelar) {
			login_btn2.setEnabled(true);
			login_btn2.setTextColor(Color.WHITE);
			login_btn2
					.setBackground(getResources().getDrawable(R.drawable.buk1));

			login_btn.setEnabled(false);
			login_btn.setBackground(getResources().getDrawable(R.drawable.buk));

		} else if (!Tools.isEmpty(userName) && !Tools.isEmpty(pwdPhone)) {
			login_btn.setEnabled(true);
			login_btn.setTextColor(Color.WHITE);
			login_btn.setBackground(getResources().getDrawable(R.drawable.buk1));

			login_btn2.setEnabled(false);
			login_btn2.setBackground(getResources()
					.getDrawable(R.drawable.buk));

		} else {
			login_btn2.setEnabled(false);
			login_btn2.setTextColor(Color.WHITE);
			login_btn2
					.setBackground(getResources().getDrawable(R.drawable.buk));

			login_btn.setEnabled(false);
			login_btn.setTextColor(Color.WHITE);
			login_btn.setBackground(getResources().getDrawable(R.drawable.buk));

		}

	}

	private TextWatcherImpl userNameTextWatcherImpl = new TextWatcherImpl() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A non-empty name starting with "1" (for example "138…") selects phone mode; any
			// other name (for example "D01") selects dealer mode. An empty name leaves the current
			// mode unchanged.
			try {
				String userName = delarOrphone.getText().toString().trim();
				if (!userName.equals("")) {
					if (userName.startsWith("1")) {
						mIsLoginDelar = false;
						iconLogin.setImageDrawable(getResources().getDrawable(
								R.drawable.login_ico_phone));
						rl_login_pwd_phone.setVisibility(View.VISIBLE);
						rl_login_pwd_delar.setVisibility(View.GONE);
						delarLogin.setVisibility(View.GONE);
						login_rl.setVisibility(View.VISIBLE);
						login_rl2.setVisibility(View.GONE);
					} else {
						mIsLoginDelar = true;
						iconLogin.setImageDrawable(getResources().getDrawable(
								R.drawable.login_ico_member));
						delarLogin.setVisibility(View.VISIBLE);
						rl_login_pwd_phone.setVisibility(View.GONE);
						rl_login_pwd_delar.setVisibility(View.VISIBLE);
						login_rl.setVisibility(View.GONE);
						login_rl2.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit. It re-evaluates the buttons, then looks up a stored Account
			// for the current name on a new thread so the DAO call stays off the UI thread. The
			// result is applied back through runOnUiThread.
			final String userName = delarOrphone.getText().toString().trim();
			checkBtnUse();
			new Thread(new Runnable() {
				Account account = null;

				@Override
				public void run() {
					account = AccountDao.getInstance(mContext).getAccount(
							userName);
					// 更新UI的代码要放到runOnUiThread()方法中
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The dealer password field changes only when a matching account has
							// both isSave and loginName set. isSave equal to "true" fills in the
							// stored password, any other value clears the field, and no match
							// leaves the field untouched.
							if (account != null) {
								String isSave = account.getIsSave();
								String loginName = account.getLoginName();
								if (isSave != null && loginName != null) {
									boolean isShowPassword = isSave
											.equals("true") ? true : false;
									et_login_pwd_delar
											.setText(isShowPassword ? account
													.getPassword() : "");

								}
							}

						}
					});
				}
			}).start();
		}
	};
	private TextWatcherImpl pwdTextWatcherImpl = new TextWatcherImpl() {
		@Override
		public void afterTextChanged(Editable s) {
			checkBtnUse();
		}
	};

	private void registerBrodcat() {
		// Listens for the SDK connect result and the dealer-login broadcast; the permission
		// argument limits senders to holders of that permission.
		IntentFilter filter = new IntentFilter();
		filter.addAction(SDKCoreHelper.ACTION_SDK_CONNECT);
		filter.addAction("DELAR_LOGIN_SUCEESS");
		registerReceiver(receiver, filter, "cn.lantavik.bmp.permission.BROADCAST", null);// 只收本应用发的广播
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts arriving while the activity is finishing are ignored.
			if (LoginActivity.this.isFinishing()) {
				return;
			}

			// -1 is the default when the intent carries no "error" extra.
			int error = intent.getIntExtra("error", -1);
			if (SDKCoreHelper.ACTION_SDK_CONNECT.equals(intent
					.getAction())) {
				// Success needs both the SDK's connected state and an error code of 200.
				if ((SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS)
						&& (error == 200)) {
					dismissPostingDialog();
					// A cancelled login that still connected resets the flag and stays on this
					// screen without saving or navigating.
					if (isInterruptLog) {
						isInterruptLog = false;
						return;
					}

					mLoginPresenter.saveAccount();

					doLauncherAction();
				} else {
					// 登录失败 提示用户连接失败
					if (intent.hasExtra("error")) {
						// Code 100 returns without dismissing the loading dialog, so the dialog
						// keeps showing.
						if (100 == error) {
							return;
						}

						// An explicit -1 asks the user to check the login parameters; other codes
						// get the generic retry message.
						if (error == -1) {
							ToastUtil.getInstance().showMessage(
									LoginActivity.this, "请检查登录参数是否正确");
							dismissPostingDialog();
							return;
						}

						ToastUtil.getInstance().showMessage(
								LoginActivity.this, "登录失败，请稍后重试");
					}
					// Reached for other codes and for a connect broadcast with no "error" extra,
					// which only closes the dialog.
					dismissPostingDialog();
				}
			}

			// Checked separately from the connect branch, so the dealer-login broadcast always
			// opens ShoujiActivity and finishes this screen.
			if ("DELAR_LOGIN_SUCEESS".equals(intent.getAction())) {
				Intent i = new Intent(LoginActivity.this, ShoujiActivity.class);
				startActivity(i);
				finish();// 绑定手机后ShoujiActivity会重新打开登录界面
			}
		}
	};

	/**
	 * 进入主界面
	 */
	private void doLauncherAction() {
		// Passes launcher_from = 1 as an extra and finishes this activity so it leaves the back
		// stack.
		try {
			Intent intent = new Intent(this, MainFragmentActivity.class);
			intent.putExtra("launcher_from", 1);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void dismissPostingDialog() {
		// Shared by the receiver and the dismissLoadDialog callback; the dismissal runs while
		// holding the dialog's monitor.
		synchronized (loadDialog) {
			if (loadDialog != null) {
				loadDialog.dismiss();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate before the activity is torn down.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	public void showLoadDialog() {
		if (loadDialog != null) {
			loadDialog.show();
		}
	}

	@Override
	public void dismissLoadDialog() {

		dismissPostingDialog();
	}

	@Override
	public void loginError(String msg) {
		ToastUtil.getInstance().showMessage(BApplication.mContext, msg);
	}

}
