/*
 * Builds and posts this app's status-bar notifications through one shared instance bound to the
 * application context. Both show methods read the switches from SettingModule and do nothing when
 * the message switch is off. Otherwise they build a notification whose tap reopens LoadingActivity
 * the way the launcher icon does, hand it to BadgeUtil for the icon badge, and post it through
 * show under id 0, so a new message replaces the previous one. The second show method also picks
 * sound and vibration defaults from their switches, and cancel clears the badge and every
 * notification.
 */
package cn.lantavik.bmp.notifiMgr;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import cn.lantavik.bmp.R;
import cn.lantavik.bmp.ui.LoadingActivity;

/**
 * APP层自定义的通知管理类
 */
public class AppNotifyMgr {
	/**
	 * Single instance, created with the application context of the first caller and kept from then on.
	 */
	private static AppNotifyMgr appNotifyMgr = null;
	/**
	 * Application context, kept for the life of the process and used to build notifications,
	 * resolve strings and look up the system service.
	 */
	private Context mContext = null;
	/**
	 * Set only in init, which getInstance runs right after construction, so show and cancel can
	 * assume it is present.
	 */
	private NotificationManager notificationManager;
	
	private AppNotifyMgr(Context context) {
		mContext = context;
	}
	
	/**
	 * Once the instance exists, the context passed on later calls is ignored.
	 */
	public static AppNotifyMgr getInstance(Context context) {
		if (appNotifyMgr == null) {
			appNotifyMgr = new AppNotifyMgr(context.getApplicationContext());// 不持有界面
			appNotifyMgr.init();
		}
		
		return appNotifyMgr;
	}
	
	private void init() {
		notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Removing the old notification first means a notification with the same id is posted anew
	 * rather than updated in place.
	 */
	public void show(int notifyID, Notification notification) {
		// 先取消同一id的旧通知
		notificationManager.cancel(notifyID);
		// 触发新通知
		notificationManager.notify(notifyID, notification);
	}
	
	/**
	 * A throwaway builder supplies an empty notification for clearCount; cancelAll then removes
	 * every notification this app posted, not only id 0.
	 */
	public void cancel() {
		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(mContext);        
        
 		//清除应用图标上的角标 
 		BadgeUtil.clearCount(notifyBuilder.getNotification());
 		
 		//清空所有通知
		notificationManager.cancelAll();
	}
	
	/**
	 * 普通类型的通知展示方式
	 * @param content
	 */
	@SuppressWarnings("deprecation")
	public void showNotification(String content) {
		// The switch defaults to true, so notifications appear until the user turns them off.
		boolean switchMsgNotifyState =  SettingModule.getSettingModule().getMessageNotifySwitchState();
		
		//根据通知开关状态，判断是否展示通知
		if (switchMsgNotifyState) {
			NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(mContext);  
	        
	        //设置状态栏内的小图标  
	        notifyBuilder.setSmallIcon(R.drawable.ic_launcher);  
	  
	        //设置通知内容的标题  
	        notifyBuilder.setContentTitle(mContext.getString(R.string.notify_title));  
	        
	        //设置通知内容  
	        notifyBuilder.setContentText(mContext.getString(R.string.msg_notify_pro) + content);  
	        
	        // MAIN plus LAUNCHER with RESET_TASK_IF_NEEDED brings an existing task to the front
	        // like tapping the app icon; NEW_TASK is needed because the start comes from a
	        // non-Activity context.
	        Intent intent = new Intent(mContext, LoadingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			// Request code 0 is the same in both show methods, so they resolve to the same
			// PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, Notification.FLAG_ONLY_ALERT_ONCE);
	        notifyBuilder.setContentIntent(pendingIntent);
	        
	        //设置通知的时间  
	        notifyBuilder.setWhen(System.currentTimeMillis());  

	        // The notification is removed as soon as the user taps it.
	        notifyBuilder.setAutoCancel(true);   
	        
	        //设置在状态栏显示的文字信息  
	        notifyBuilder.setTicker(mContext.getString(R.string.msg_notify_pro) + content);
	        
	        // getNotification is the deprecated way to build, hence the suppressed warning;
	        // priority is set on the built object to ask for the highest display rank.
	        Notification notification = notifyBuilder.getNotification();
	        notification.priority = Notification.PRIORITY_MAX;
	        
	        //发送通知
	        BadgeUtil.sendBadgeNumber(notification);
	        // A fixed id of 0 keeps only the latest message in the status bar instead of stacking
	        // them.
	        show(0, notification);
		}
	}
	
	/**
	 * 以震动或者是声音方式展示状态栏通知
	 * @param content 消息内容
	 */
	@SuppressWarnings("deprecation")
	public void showNotificationWithVoiceOrVibrate(String content) {
		// All three switches are read once at entry and each defaults to true.
		boolean switchMsgNotifyState =  SettingModule.getSettingModule().getMessageNotifySwitchState();
		boolean switchVoiceState = SettingModule.getSettingModule().getNotifyVoiceSwitchState();
		boolean switchVibrateState = SettingModule.getSettingModule().getNotifyVibrateSwitchState();
		
		//按消息通知开关判断是否显示
		if (switchMsgNotifyState) {
			NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(mContext);  
	        
	        //设置状态栏内的小图标  
	        notifyBuilder.setSmallIcon(R.drawable.ic_launcher);  
	  
	        //设置通知内容的标题  
	        notifyBuilder.setContentTitle(mContext.getString(R.string.notify_title));  
	        
	        //设置通知内容  
	        notifyBuilder.setContentText(mContext.getString(R.string.msg_notify_pro) + content); 
	        
	        Intent intent = new Intent(mContext, LoadingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			
	        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, Notification.FLAG_ONLY_ALERT_ONCE);
	        notifyBuilder.setContentIntent(pendingIntent);
	        
	        //设置通知的时间  
	        notifyBuilder.setWhen(System.currentTimeMillis());  

	        notifyBuilder.setAutoCancel(true); 
	        
	        // The three conditions exclude each other, so at most one setDefaults runs: voice on
	        // and vibrate off gives DEFAULT_SOUND, both on gives DEFAULT_ALL, both off sets no
	        // defaults.
	        if (switchVoiceState && switchVibrateState) {
	        	notifyBuilder.setDefaults(Notification.DEFAULT_ALL);
	        }
	        
	        if (switchVoiceState && !switchVibrateState) {
	        	notifyBuilder.setDefaults(Notification.DEFAULT_SOUND);
	        }
	        
	        if (switchVibrateState && !switchVoiceState) {
	        	notifyBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
	        }
	        
	        
	        //设置在状态栏显示的文字信息  
	        notifyBuilder.setTicker(mContext.getString(R.string.msg_notify_pro) + content);  
	        
	        Notification notification = notifyBuilder.getNotification();
	        notification.priority = Notification.PRIORITY_MAX; 
	        
	        //发送通知
	        BadgeUtil.sendBadgeNumber(notification);
	        // Same id 0 as showNotification, so either method replaces the other's notification.
	        show(0, notification);
		}
	}
}
