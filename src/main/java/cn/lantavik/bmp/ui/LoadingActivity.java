/*
 * Splash screen that plays an animation while deciding where to go next. If an auto-login account
 * is saved, LoginPresenter logs in, and the result arrives as an SDK connect broadcast or as
 * loginError. Success opens the main screen, and a failure opens the login screen. With no saved
 * account, a one-second timer opens the welcome pages on first login, or the login screen
 * otherwise. Every path finishes this activity after starting the next one.
 */
package cn.lantavik.bmp.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.bean2.Account;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.log.DLog;
import cn.lantavik.bmp.notifiMgr.AppNotifyMgr;
import cn.lantavik.bmp.ui.home.MainFragmentActivity;
import cn.lantavik.bmp.ui.login.presenter.LoginPresenter;
import cn.lantavik.bmp.ui.login.view.ILoginView;
import cn.lantavik.bmp.ui.login.view.LoginActivity;
import cn.lantavik.bmp.yun.SDKCoreHelper;

import com.yuntongxun.ecsdk.ECDevice;

/**
 * 开场动画
 */
public class LoadingActivity extends Activity implements ILoginView{
	private LoginPresenter mLoginPresenter;
	/**
	 * Set only by registerBrodcat, so the brought-to-front path, which never registers, does not
	 * unregister in onDestroy.
	 */
	private boolean mIsReceiverRegistered;

   /**
    * A single one-second tick; onTick does nothing and only onFinish matters.
    */
   private CountDownTimer mCountDownTimer = new CountDownTimer(1000, 1000) {
       @Override
       public void onTick(long millisUntilFinished) {
       }
       @Override
       public void onFinish() {
           if (BMPAppManager.isFirstlogin()) {
               gotoWelcomeView();
           } else {
               gotoLoginView();
           }
       }
   };

	@Override
	protected void onResume() {
		super.onResume();
		AppNotifyMgr.getInstance(LoadingActivity.this).cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If an existing task was brought forward, this extra instance closes at once, without
		// layout, receiver or login.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			setContentView(R.layout.loading_activity);
			registerBrodcat();

			ImageView img = (ImageView) findViewById(R.id.img);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
			img.setAnimation(animation);
			mLoginPresenter = new LoginPresenter(this,this);
			loginTask();
		}
	}

	private void loginTask() {
		Account account = BMPAppManager.getAutoLoginAccount();
		if (account != null) {
			DLog.d("loginact", "auto login");
			boolean isSave = false;
			// The account stores the flag as a string; only "true" turns it on.
			if (account.getIsSave().equals("true")) {
				isSave = true;
			}
			mLoginPresenter.loginTask(account.getLoginName(), account.getPassword(), isSave);
		} else {
			// With no saved account, the timer alone decides the next screen.
			mCountDownTimer.start();
		}
	}

	private void registerBrodcat() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SDKCoreHelper.ACTION_SDK_CONNECT);
		// Senders must hold this permission for the broadcast to be delivered.
		registerReceiver(receiver, filter, "cn.lantavik.bmp.permission.BROADCAST", null);// 只收本应用发的广播
		mIsReceiverRegistered = true;
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Drops late broadcasts once a navigation has already finished this screen, so two
			// next screens are never started.
			if (isFinishing()) {
				return;
			}

			// Defaults to -1 when the extra is absent.
			int error = intent.getIntExtra("error", -1);
			if (SDKCoreHelper.ACTION_SDK_CONNECT.equals(intent.getAction())) {
				// Success needs both the connected state and error 200; the account is saved
				// before the main screen opens.
				if (SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS && error == 200) {
					// 保存云通讯用户信息
					mLoginPresenter.saveAccount();
					doLauncherAction();
				} else {
					// A missing extra or code 100 does nothing and keeps waiting; any other code,
					// including -1, goes to the login screen.
					if (intent.hasExtra("error") && 100 != error) {
						if (error == -1) {
							gotoLoginView();
						} else {
							gotoLoginView();
						}
					}
				}
			}
		}
	};

	private void doLauncherAction() {
		 try {
             Intent mainIntent = new Intent(LoadingActivity.this, MainFragmentActivity.class);
			 // launcher_from 1 tells the main screen that it was opened from this splash.
			 mainIntent.putExtra("launcher_from", 1);
			 startActivity(mainIntent);
			 finish();
		 	} catch (Exception e) {
				e.printStackTrace();
		 	}
	}

	private void gotoLoginView() {
		// Skipped once finishing, so the broadcast and loginError paths cannot both open the login
		// screen.
		if (!isFinishing()) {
			Intent loginIntent = new Intent(LoadingActivity.this, LoginActivity.class);
			startActivity(loginIntent);
			finish();
		}
	}

	/**
	 * 跳转到欢迎页
	 */
	private void gotoWelcomeView() {
        Intent welcomeIntent = new Intent(LoadingActivity.this, WelcomeActivity.class);
        startActivity(welcomeIntent);
        finish();
	}

	/**
	 * Left empty: the splash animation stands in for a progress dialog.
	 */
	@Override
	public void showLoadDialog() {

	}

	@Override
	public void dismissLoadDialog() {

	}

	/**
	 * 登录失败
	 */
	@Override
	public void loginError(String errorMsg) {
		gotoLoginView();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered and the timer cancelled, so neither one can navigate after
		// the activity is destroyed.
		if (receiver != null && mIsReceiverRegistered) {
			unregisterReceiver(receiver);
			mIsReceiverRegistered = false;
		}
        if (mCountDownTimer!=null) {
            mCountDownTimer.cancel();
        }
	}

}
