/*
 * Wraps every screen that extends this activity in a vertical layout, with a shared top navigation
 * bar above the inflated content, and styles that bar from the NavigationConfig annotation on the
 * concrete class. Clicks on the bar's left and right parts are routed to back() and right(), and
 * subclasses override these. A static flag, shared by all instances, notices when the app returns
 * from the background and then reports a login count on a worker thread. Each instance also
 * listens for an offline broadcast, shows a blocking dialog, clears saved login data and restarts
 * at the login screen.
 */
package cn.lantavik.bmp.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.BmpPrefSettings;
import cn.lantavik.bmp.common.BmpPrefUtil;
import cn.lantavik.bmp.common.UrlConstant;
import cn.lantavik.bmp.log.DLog;
import cn.lantavik.bmp.net.SyncHttpHandler;
import cn.lantavik.bmp.notifiMgr.AppNotifyMgr;
import cn.lantavik.bmp.ui.home.MainFragmentActivity;
import cn.lantavik.bmp.ui.login.view.LoginActivity;
import cn.lantavik.bmp.utils.CommonUtils;
import cn.lantavik.bmp.utils.Tools;
import cn.lantavik.bmp.widget.TopNavigation;
import cn.lantavik.bmp.yun.SDKCoreHelper;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
*BaseActivity处理逻辑
 */
public class BaseActivity extends FragmentActivity {
    private static final String TAG = "baseact";
	/**
	 * Created in onCreate, so it exists before any setContentView call; it is moved into each new
	 * wrapper layout.
	 */
	protected TopNavigation mDefaultTopNavigation;
	/**
	 * Root view handed to the framework, rebuilt on every setContentView; it stays null until the
	 * first call.
	 */
	protected LinearLayout mActivityLayout;
	/**
	 * Holds the isShow value that the annotation last applied.
	 */
	private boolean mIsShowNavigation = true;
	/**
	 * Static, so every activity reads and writes one flag; it starts false, so the first onResume
	 * after process start also counts as coming to the foreground.
	 */
	private static boolean isActive;// 应用是否在前台，各界面共用
	
	
	/**
	 * Order matters: the activity is registered with CommonUtils (undone in onDestroy), the title
	 * bar is removed before super.onCreate, and the navigation bar and receiver are ready before a
	 * subclass calls setContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.add(this);
		// Window features must be requested before any content is set, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mDefaultTopNavigation = new TopNavigation(BaseActivity.this);
		// Icon and text on each side share the same action, so whichever of them the annotation
		// makes visible behaves the same.
		mDefaultTopNavigation.setOnLeftIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		mDefaultTopNavigation.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		mDefaultTopNavigation.setOnRightIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				right();
			}
		});
		mDefaultTopNavigation.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				right();
			}
		});
		// One receiver per activity instance; onDestroy unregisters it.
		registerReceiver();
	}

	/* *
	 * 在内容布局上方加入导航栏
	 */
	@Override
	public void setContentView(int layoutResID) {
		// With a null parent, layout_* attributes on the layout's root are not applied; the
		// MATCH_PARENT params added below take their place.
		View content = LayoutInflater.from(this).inflate(layoutResID, null);
		// Clearing the old wrapper detaches the shared navigation bar, which would otherwise still
		// have a parent, and addView would throw.
		if(mActivityLayout != null)
			mActivityLayout.removeAllViews();
		mActivityLayout = new LinearLayout(this);
		mActivityLayout.setOrientation(LinearLayout.VERTICAL);

		// The annotation is applied again on each setContentView, before the bar is attached.
		initNavigationByConfig();
		mActivityLayout.addView(mDefaultTopNavigation);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mActivityLayout.addView(content, layoutParams);
		super.setContentView(mActivityLayout);
	}

	/* *
	 * 根据类上的NavigationConfig注解初始化导航栏
	 */
	protected void initNavigationByConfig(Class<?> configClass) {
		// If the class has no annotation, the bar keeps whatever state it already has.
		NavigationConfig navigationConfig = configClass.getAnnotation(NavigationConfig.class);
		if (navigationConfig != null) {
			// -1 is the "not set" value for every resource id in the annotation.
			if (navigationConfig.leftIconId() != -1)
				mDefaultTopNavigation.setLeftIcon(navigationConfig.leftIconId());
			if (navigationConfig.rightIconId() != -1)
				mDefaultTopNavigation.setRightIcon(navigationConfig.rightIconId());
			// A title resource id wins over titleValue; titleValue is used only when titleId is
			// -1.
			if (navigationConfig.titleId() != -1)
				mDefaultTopNavigation.setTitle(navigationConfig.titleId());
			else if (navigationConfig.titleValue() != null)
				mDefaultTopNavigation.setTitle(navigationConfig.titleValue());

			// GONE, not INVISIBLE, so the content below moves up into the bar's space.
			if (navigationConfig.isShow() == false) {
				mIsShowNavigation = false;
				mDefaultTopNavigation.setVisibility(View.GONE);
			} else {
				mIsShowNavigation = true;
				mDefaultTopNavigation.setVisibility(View.VISIBLE);
			}

			// Left side priority: text first, then a custom icon, then the default icon if
			// showLeft, else nothing. E.g. showLeftTextId set and showLeftIcon set gives the text
			// only, because the first branch matches.
			String leftTx = navigationConfig.showLeftText();
			if (navigationConfig.showLeftTextId() != -1)
				leftTx = getResources().getString(navigationConfig.showLeftTextId());
			if (Tools.isEmpty(leftTx) == false) {
				mDefaultTopNavigation.setLeftIconVisibility(View.GONE);
				mDefaultTopNavigation.setLeftVisibility(View.VISIBLE);
				mDefaultTopNavigation.setLeftText(leftTx);
			} else if (navigationConfig.showLeftIcon() != -1) {
				mDefaultTopNavigation.setLeftIconVisibility(View.VISIBLE);
				mDefaultTopNavigation.setLeftIcon(navigationConfig.showLeftIcon());
				mDefaultTopNavigation.setLeftVisibility(View.GONE);
			} else if (navigationConfig.showLeft() == true) {
				mDefaultTopNavigation.setLeftIconVisibility(View.VISIBLE);
				mDefaultTopNavigation.setLeftVisibility(View.GONE);
			} else {
				mDefaultTopNavigation.setLeftIconVisibility(View.GONE);
				mDefaultTopNavigation.setLeftVisibility(View.GONE);
			}

			// Same priority as the left side: text, custom icon, default icon, hidden.
			String rightTx = navigationConfig.showRightText();
			if (navigationConfig.showRightTextId() != -1)
				rightTx = getResources().getString(navigationConfig.showRightTextId());
			if (Tools.isEmpty(rightTx) == false) {
				mDefaultTopNavigation.setRightIconVisibility(View.GONE);
				mDefaultTopNavigation.setRightVisibility(View.VISIBLE);
				mDefaultTopNavigation.setRightText(rightTx);
			} else if (navigationConfig.showRightIcon() != -1) {
			    mDefaultTopNavigation.setRightIconVisibility(View.VISIBLE);
				mDefaultTopNavigation.setRightIcon(navigationConfig.showRightIcon());
				mDefaultTopNavigation.setRightVisibility(View.GONE);
			} else if (navigationConfig.showRight() == true) {
				mDefaultTopNavigation.setRightIconVisibility(View.VISIBLE);
				mDefaultTopNavigation.setRightVisibility(View.GONE);
			} else {
			    mDefaultTopNavigation.setRightIconVisibility(View.GONE);
				mDefaultTopNavigation.setRightVisibility(View.GONE);
			}
		}
	}

	private void initNavigationByConfig() {
		initNavigationByConfig(this.getClass());
	}

	public TopNavigation getTopNavigation() {
		return mDefaultTopNavigation;
	}

	/**
	 * Needs setContentView to have run first; before that mActivityLayout is null.
	 */
	@SuppressWarnings("deprecation")
	public void setBackgroundResource(int resid) {
		mActivityLayout.setBackgroundResource(resid);
	}

	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable(Drawable background) {
		mActivityLayout.setBackgroundDrawable(background);
	}

	/**
	 * By default both back() and right() just finish the activity; subclasses override one or
	 * both.
	 */
	public void back() {
		DLog.i(TAG, "back~~~~~~~~~~~");
		this.finish();
	}

	public void right() {
		DLog.i(TAG, "right~~~~~~~~~~~");
		this.finish();
	}

	/* *
	 * 系统按键返回时
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On key down, Back calls back() and does not reach super, so the framework's own back
		// handling does not also run; the key up and every other key pass through.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				back();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		ret = super.dispatchTouchEvent(ev);
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only leaving the whole app clears the flag; moving between the app's own activities
		// keeps it true, so no count is sent.
		if(!CommonUtils.isAppOnForeground()){
			isActive = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Pending app notifications are cleared whenever any screen comes to the front.
		AppNotifyMgr.getInstance(BaseActivity.this).cancel();
		// 是否从后台恢复前台
		if(!isActive){
			isActive = true;
			saveLoginCount();
		}
		
	}
	
	// 注册意图过滤器
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SDKCoreHelper.ACTION_OFFLINE_NOTIFICATION);
		registerReceiver(receiver, filter);
	}
	
	
	
	/**
	 * Reacts only to the offline action; other actions are ignored.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(SDKCoreHelper.ACTION_OFFLINE_NOTIFICATION)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
				// Not cancelable, so the only way out is the confirm button, which clears the
				// auto-login and login-info settings and restarts at LoginActivity.
				builder.setCancelable(false).setTitle("温馨提示!").setMessage("您的账号已在其他设备上登录！").setNegativeButton(R.string.base_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						BmpPrefUtil.putString(BmpPrefSettings.SETTINGS_REGIST_AUTO.getId(), null);
						BmpPrefUtil.putString(BmpPrefSettings.SETTINGS_LOGIN_INFO.getId(), null);
						CommonUtils.finishProgramRestart(BaseActivity.this, LoginActivity.class);
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		}
	};
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		CommonUtils.remove(this);
	}

	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// After state is restored without a login id, the screen closes; the main screen also
		// restarts the app from the loading screen.
		if(BMPAppManager.getLoginId()==null){
			finish();
			if(this instanceof MainFragmentActivity){
				CommonUtils.finishProgramRestart(this, LoadingActivity.class);
			}
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * The request runs on a new thread because network calls are not allowed on the main thread;
	 * it sends the saler id and osType "android", and a failure only prints a stack trace.
	 */
	public void saveLoginCount(){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res;
				JSONObject obj = new JSONObject();
				try {
					obj.put("salerId",BMPAppManager.getSalerId());
					obj.put("osType", "android");
					res = SyncHttpHandler.getInstance().post(UrlConstant.SAVE_LOGIN_COUNT,obj);
				} catch (Exception e) {
					e.printStackTrace();
				}					
			}
		}).start();
	}
	
}
