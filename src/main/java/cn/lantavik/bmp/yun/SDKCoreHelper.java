/*
 * Takes the messaging SDK from initialization to a logged-in session and keeps the last connection
 * state in one shared helper. init stores the context, marks the state as connecting and either
 * goes straight to onInitialized or lets the SDK call back; onInitialized builds login parameters,
 * broadcasts -1 when they fail to validate, and otherwise registers this helper for connection and
 * message callbacks before logging in. Connection changes are rebroadcast with their error code,
 * except a kick-off, and each pushed message's user data is parsed as JSON and routed by sender.
 */
package cn.lantavik.bmp.yun;

import android.content.Context;
import android.content.Intent;

import cn.lantavik.bmp.bean2.LoginInfo;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.common.UrlConstant;
import cn.lantavik.bmp.log.DLog;
import cn.lantavik.bmp.ui.chatting.bean.MessageData;
import cn.lantavik.bmp.ui.chatting.receive.ChatMsgManger;
import cn.lantavik.bmp.utils.CommonUtils;

import com.google.gson.Gson;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.SdkErrorCode;

/**
 * 云通讯初始化和登录，连接状态以广播通知界面；收到的推送消息交给 ChatMsgManger
 */
public class SDKCoreHelper implements ECDevice.InitListener, ECDevice.OnECDeviceConnectListener, OnChatReceiveListener {
	private static final String TAG = "yunmsg";
	/** 连接状态广播，int 型 error：200 成功，100 连接中，-1 参数错误，其他为失败 */
	public static final String ACTION_SDK_CONNECT = "cn.lantavik.bmp.Intent_Action_SDK_CONNECT";
	/** 账号在其他设备登录 */
	public static final String ACTION_OFFLINE_NOTIFICATION = "cn.lantavik.bmp.ACTION_OFFLINE_NOTIFICATION";

	/**
	 * Every broadcast uses the context set by init, so init must run before the SDK can call back.
	 */
	private static SDKCoreHelper sInstance;
	private Context mContext;
	/**
	 * Starts as failed until init marks it connecting; SDK callbacks then overwrite it with the
	 * reported state.
	 */
	private ECDevice.ECConnectState mConnect = ECDevice.ECConnectState.CONNECT_FAILED;

	private static synchronized SDKCoreHelper getInstance() {
		if (sInstance == null) {
			sInstance = new SDKCoreHelper();
		}
		return sInstance;
	}

	/**
	 * 初始化并登录云通讯
	 */
	public static void init(Context context) {
		SDKCoreHelper helper = getInstance();
		helper.mContext = context;
		helper.mConnect = ECDevice.ECConnectState.CONNECTING;
		if (ECDevice.isInitialized()) {
			// An SDK that is already initialized skips initial and goes straight to login, so
			// calling init again logs in once more with the current login info.
			helper.onInitialized();
		} else {
			ECDevice.initial(context, helper);
		}
	}

	public static ECDevice.ECConnectState getConnectState() {
		return getInstance().mConnect;
	}

	@Override
	public void onInitialized() {
		LoginInfo info = BMPAppManager.getLoginInfo();
		ECInitParams params = ECInitParams.createParams();
		// With no login info the parameters carry only the server address when they reach
		// validate.
		if (info != null) {
			params.setUserid(info.getSalerId());
			params.setToken(info.getToken());
		}
		params.setServer(UrlConstant.IM_SERVER);
		if (!params.validate()) {
			mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
			sendConnectBroadcast(-1);
			return;
		}
		// Listeners are set before login so the first connection-state callback reaches this
		// helper.
		ECDevice.setOnDeviceConnectListener(this);
		ECDevice.setOnChatReceiveListener(this);
		ECDevice.login(params);
	}

	@Override
	public void onError(Exception exception) {
		DLog.w(TAG, "初始化失败: " + exception.getMessage());
		mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
		sendConnectBroadcast(-1);
	}

	@Override
	public void onConnectState(ECDevice.ECConnectState state, ECError error) {
		DLog.d(TAG, "连接状态: " + state + " " + error.errorCode);
		mConnect = state;
		// A kick-off skips the connect broadcast, so receivers of the connect action never see
		// that failure code.
		if (state == ECDevice.ECConnectState.CONNECT_FAILED && error.errorCode == SdkErrorCode.SDK_KICKED_OFF) {
			// 账号在其他设备登录
			mContext.sendBroadcast(new Intent(ACTION_OFFLINE_NOTIFICATION));
			return;
		}
		sendConnectBroadcast(error.errorCode);
	}

	private void sendConnectBroadcast(int error) {
		Intent intent = new Intent(ACTION_SDK_CONNECT);
		intent.putExtra("error", error);
		mContext.sendBroadcast(intent);
	}

	/**
	 * 收到推送消息：店店君发来的按 msgType 处理，客户发来的按 pushType 处理
	 */
	@Override
	public void onReceivedMessage(ECMessage message) {
		DLog.i(TAG, "收到消息: " + message.getForm() + " " + message.getUserData());
		MessageData data;
		try {
			// Gson returns null for null user data, so the handlers below then receive a null
			// MessageData.
			data = new Gson().fromJson(message.getUserData(), MessageData.class);
		} catch (Exception e) {
			DLog.w(TAG, "消息格式错误: " + e.getMessage());
			return;
		}
		// Messages from the sender id ddjun go to sendDataProcess and all others to
		// msgDataProcess.
		if ("ddjun".equals(message.getForm())) {
			ChatMsgManger.getInstance().sendDataProcess(data);
		} else {
			ChatMsgManger.getInstance().msgDataProcess(data);
		}
		// 前台时没有通知栏提示，按设置响铃、震动
		if (CommonUtils.isAppOnForeground()) {
			ChatMsgManger.getInstance().startVoiceOrVibrate();
		}
	}

	@Override
	public void onOfflineMessageCount(int count) {
	}

	@Override
	public int onGetOfflineMessage() {
		return -1;
	}

	@Override
	public void onReceiveOfflineMessageCompletion() {
	}
}
