/*
 * Marks every message of one chat topic as read for the logged-in user on a background thread. It
 * then broadcasts the new total unread count and a read-state change so other screens can refresh.
 */
package cn.lantavik.bmp.ui.chatting.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.lantavik.bmp.BApplication;
import cn.lantavik.bmp.common.BMPAppManager;
import cn.lantavik.bmp.dao2.NewMsgDao;

/**
 * 消息已读状态处理
 */
public class BaseChatPresenter {

	private Context mContext;
	private Handler mHandler;

	public BaseChatPresenter(Context context) {
		mContext = context;
		mHandler = new Handler();
	}

	/**
	 * 更新消息的已读未读状态
	 */
	public void execUpdateMsgState(final String topicId) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				String loginId = BMPAppManager.getLoginId();

				// The update runs before the count is read, so the broadcast total already
				// excludes this topic's messages.
				NewMsgDao.getInstance(BApplication.mContext)
						.batchUpdateMsg(loginId, topicId, "1");

				// 发送广播 通知工作台更新未读消息个数显示
				Intent i = new Intent("cn.lantavik.bmp.ACTION_MSG_UNREAD_COUNT_UPDATE");
				i.putExtra("EXTRA_MSG_UNREAD", NewMsgDao.getInstance(BApplication.mContext)
                        .getAllUnReadCount(loginId));
				mContext.sendBroadcast(i);
				// 通知更新消息状态
				Intent intent = new Intent("cn.lantavik.bmp.ACTION_MSG_READ_STATE_CHANGED");
				mContext.sendBroadcast(intent);
			}

		}).start();
	}
}
