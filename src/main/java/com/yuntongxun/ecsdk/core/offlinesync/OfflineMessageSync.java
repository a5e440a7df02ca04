/*
 * Keeps the local message stream in step with the server by version number, fetching missing
 * versions in rounds. setVersion is the entry point: it creates the storage and agent, works out
 * the starting sync version, asks the listener how many offline messages to fetch, marks the range
 * through initSyncVersion and calls tryStartSync. Each round, startSyncRequest asks the native
 * layer for the pending versions and records them in the static offlineMsgs map;
 * onSyncMessageCallback stores or discards the results and starts the next round. New-version and
 * delayed-push notifications widen the range and start a round when none is running.
 */
package com.yuntongxun.ecsdk.core.offlinesync;

import android.content.Context;

import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.core.PushNotifyMessage;
import com.yuntongxun.ecsdk.core.ResponseParser;
import com.yuntongxun.ecsdk.core.SyncMessage;
import com.yuntongxun.ecsdk.core.SyncVersionManager;
import com.yuntongxun.ecsdk.core.database.DatabaseManager;
import com.yuntongxun.ecsdk.core.jni.NativeInterface;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.storage.SyncMessageStorage;
import com.yuntongxun.ecsdk.platformtools.PlatformStrings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class OfflineMessageSync implements SyncCallback {
	
	private static final String TAG = Logger.getLogTag(OfflineMessageSync.class);

	/**
	 * 保存着每个sync 消息的详细内容
	 */
	private static HashMap<Integer, SyncMessage> offlineMsgs = new HashMap<Integer, SyncMessage>();
	/**
	 * sync task state
	 */
	private int syncState = MsgSyncState.STATE_IDLE;
	/**
	 * 监听offline
	 */
	private ChatListenerProvider listenerHolder;
	
	/**
	 * sdk context. 
	 */
	private Context context;
	
	/**
	 * 服务器版本号 
	 */
	private int serverVersion;
	/**
	 * 当前本地版本号
	 */
	private int localVersion;
	/**
	 * 同步数据库操作
	 */
	private SyncMessageStorage syncTask;
	
	/**
	 * Created together with syncTask on the first setVersion call; beginSync starts it.
	 */
	private OfflineSyncAgent syncAgent;
	
	/**
	 * Held across a whole tryStartSync round so the request and finish steps of two rounds never
	 * interleave.
	 */
	private final Object lock = new Object();
	
	protected OfflineMessageSync(Context context , ChatListenerProvider listen) {
		this.context = context;
		this.listenerHolder = listen;
	}

	/**
	 * Updates only the in-memory version, unlike onMessageAck, which also writes it to storage.
	 */
	protected static void ackSyncVersion(int msgVersion) {
		SyncVersionManager.getInstance().setVersion(msgVersion);
	}
	
	/**
	 * A false from startSyncRequest means nothing was sent, so the round is opened and closed at
	 * once; a true leaves the state REQUESTING until onSyncMessageCallback arrives.
	 */
	private void tryStartSync() {
		synchronized (lock) {
			if(!startSyncRequest()) {
				beginSync();
				finishSync();
			}
		}
	}
	
	/**
	 * Takes the entry requested for that version in the current round out of the shared map, or
	 * returns null when it was not part of the round.
	 */
	public static SyncMessage removeOfflineMsg(int msgVersion) {
		return offlineMsgs.remove(msgVersion);
	}
	
	/**
	 * Deletes every version requested in the last round from storage; whether any row went decides
	 * if another round starts.
	 */
	private synchronized boolean deleteInvalidOfflineMsgs() {
		ArrayList<Integer> invalidIDList = new ArrayList<Integer>();
		invalidIDList.addAll(offlineMsgs.keySet());
        String listStr = PlatformStrings.join(invalidIDList, ",");
        
        Logger.d(TAG,"[delInvalidOfflineMsg] invalid %s",listStr);
        offlineMsgs.clear();
        return syncTask.deleteByVersions(listStr) > 0;
	}
	/**
	 * Writes the requested entries back, carrying the retryCount raised when the request was
	 * built, and returns the storage result as the go-on flag.
	 */
	private synchronized boolean deleteAllOfflineMsgs() {
		boolean flag = syncTask.updateMessages(new ArrayList<SyncMessage>(offlineMsgs.values()));
        offlineMsgs.clear();
        return flag;
	}
	/**
	 * Marks versions from one past the current sync version up to wellBeSyncVer, starting after
	 * the stored error version when that is higher. Example: current 95, error version 97 and
	 * target 100 give the range 98 to 100; error version 100 gives start 101, so nothing is
	 * marked.
	 */
	private boolean initSyncVersion(int wellBeSyncVer) { 
		synchronized (OfflineMessageSync.class) {
			int startSyncVer = getCurrentSyncVersion()+1;
			int errorVer = syncTask.getErrorVersion();
			if(startSyncVer <= wellBeSyncVer) {
				if(errorVer > startSyncVer) {
					startSyncVer = errorVer + 1;
				}
				
				if(startSyncVer > wellBeSyncVer) {
					Logger.d(TAG,"[initSyncVersion] don't need init " +
							"syncVer [startSyncVer=%d , endSyncVer=%d ]",startSyncVer,wellBeSyncVer);
					return false;
				}
				
				Logger.d(TAG,"[initSyncVersion] init syncVer [startSyncVer=%d , endSyncVer=%d ]",startSyncVer,wellBeSyncVer);
				return syncTask.initSyncRange(startSyncVer, wellBeSyncVer);
			} else {
				Logger.d(TAG,"[initSyncVersion] don't need sync [notifyVer= %d , wellBeSyncVer=%d ]",startSyncVer,wellBeSyncVer);
				return false;
			}
		}
	}
	
	/**
	 * An entry is sent while its retryCount is 0 to 3, and each send raises it by one. Returns
	 * true once the native call is made, whatever it returns, since that value is only logged.
	 */
	private boolean startSyncRequest() {
		synchronized (OfflineMessageSync.class) {
			int currentVer = getCurrentSyncVersion();
			List<SyncMessage> syncList = syncTask.getPendingMessages(currentVer);
			offlineMsgs.clear();
			if(syncList == null) {
				Logger.d(TAG,"[checkSyncUpdate] There is don't need sync");
				syncState = MsgSyncState.STATE_DONE;
				return false;
			}
			
			syncState = MsgSyncState.STATE_REQUESTING;
			
			// Skipped entries are left out of the version list; when all are skipped nothing is
			// requested and the round ends as if nothing were pending.
			int[] sync = new int[syncList.size()];
			int count = 0;
			int i = 0;
			for(; i< syncList.size(); i++) {
				SyncMessage msg = syncList.get(i);
				if(msg == null) {
					continue ;
				}
				
				if(msg.status == 1) {
					continue;
				}
				
				if(msg.retryCount > 3) {
					continue ;
				}
				sync[count++] = msg.version;
				msg.retryCount++;
				offlineMsgs.put(msg.version, msg);
			}
			
			if(count == 0) {
				syncState = MsgSyncState.STATE_DONE;
				return false;
			}
			String ver = PlatformStrings.joinInts(Arrays.copyOf(sync, count), ",");
            int response = NativeInterface.syncMessage(ver);
            Logger.d(TAG,"[startSyncRequest] start sync version:"+ver+" ,ret:"+response );
			return true;
		}
	}
	
	private void beginSync() {
		synchronized (OfflineMessageSync.class) {
			syncState = MsgSyncState.STATE_SYNCING;
			syncAgent.start();
		}
	}
	
	/**
	 * A stored version of 0 or below counts as unset and falls back to the localVersion set in
	 * setVersion.
	 */
	private int getCurrentSyncVersion() {
		int syncVer = SyncVersionManager.getInstance().getVersion();
		if(syncVer <= 0) {
			syncVer = localVersion;
		}
		return syncVer;
	}
	
	private void finishSync() {
		syncState = MsgSyncState.STATE_DONE;
		syncTask.deliverPendingMessages();
		// Completion is reported only once the current version reaches the server version; a round
		// ending short of it delivers stored messages silently.
		if(getCurrentSyncVersion() == this.serverVersion) {
			OnChatReceiveListener listener = this.listenerHolder.getChatReceiveListener();
			if(listener != null) {
				listener.onReceiveOfflineMessageCompletion();
				Logger.d(TAG,"sync offline msg Complete");
			}
		}
	}
	
	private boolean isSyncing() {
		// PENDING, REQUESTING and SYNCING all count as busy.
		return syncState != MsgSyncState.STATE_IDLE && syncState != MsgSyncState.STATE_DONE ;
	}
	
	private void pullOfflineMessages() {
		int currentVer = getCurrentSyncVersion() ;
		if(syncTask != null && syncTask.hasPendingMessages(currentVer)) {
			syncTask.deliverPendingMessages();
		}
	}
    
    public static final class MsgSyncState {
        public static final int STATE_IDLE = 1;
        public static final int STATE_PENDING = 2;
        public static final int STATE_REQUESTING = 3;
        public static final int STATE_SYNCING = 4;
        public static final int STATE_DONE = 5;
        
        private static final int[] STATES = new int[] {STATE_IDLE, STATE_PENDING, STATE_REQUESTING ,STATE_SYNCING,STATE_DONE };

        protected MsgSyncState() {
        }
    }
	
	/**
	 * syncTask must already exist, so setVersion has to have run before this.
	 */
	@Override
	public final void release() {
		//清除
		syncTask.setListener(null);
		if(offlineMsgs != null) {
			offlineMsgs.clear();
		}
	}

	@Override
	public final void onMessageAck(int version) {
		// The acked version is stored as the sync version, in memory and in storage alike.
		SyncVersionManager.getInstance().setVersion(version);
		syncTask.setSyncVersion(version);
	}

	@Override
	public final void setVersion(int serverVer, int  syncVer) {
		// syncTask and syncAgent are created lazily here, so every other method using them depends
		// on this having run first.
		if(syncTask == null) {
			syncTask = DatabaseManager.getInstance().getSyncMessageStorage();
			syncAgent =  new OfflineSyncAgent(syncTask , this);
		}
		this.serverVersion = serverVer;
		this.localVersion = syncVer;
		if(this.localVersion < 0) {
			this.localVersion = 0;
		}
		
		int currentSyncVer = getCurrentSyncVersion();
		Logger.d(TAG,"[setVersion] curVersion :" + currentSyncVer);
		
		if(this.serverVersion < currentSyncVer) {
			currentSyncVer = serverVer;
			syncTask.setSyncVersion(serverVer);
		} 
		
		// When nothing usable is stored, or it is not ahead of the local version, the local
		// version is used as long as the server is not behind it.
		if(currentSyncVer <= 0  || currentSyncVer <= this.localVersion) {
			if(this.serverVersion >= this.localVersion) {
				currentSyncVer = this.localVersion;
			} 
		}
		
		// 同步到有多少离线消息数
		int count = this.serverVersion - currentSyncVer ;
		
		// With nothing to fetch, the server version is stored directly so that finishSync's
		// equality check passes.
		if(count == 0 && serverVersion > 0 ) {
			// 离线消息条数为0做下处理 
			SyncVersionManager.getInstance().setVersion(serverVersion);
		} else {
			SyncVersionManager.getInstance().setVersion(currentSyncVer);
		}
		
		
		Logger.d(TAG,"[setVersion] history message count " + count);
		
		OnChatReceiveListener listener = listenerHolder.getChatReceiveListener();
		
		if(listener != null) {
			listener.onOfflineMessageCount(count);
		}
		
		// A running round keeps its own range; this call only updates versions and the reported
		// count.
		if(isSyncing()) {
			Logger.d(TAG,"[setVersion] Task syncing.");
			return ;
		}
		beginSync();
		
		int currentVer = getCurrentSyncVersion();
		if(serverVersion == currentVer) {
			// 同步服务器上离线消息数 为0的时候 .
			finishSync();
			Logger.d(TAG,"[execute] history message count 0 , then stop.");
			return ;
		}
		int userCount = -1;
		
		listener = listenerHolder.getChatReceiveListener();
		if(listener != null) {
			userCount = listener.onGetOfflineMessage();
		} else {
			Logger.d(TAG,"[execute] can't get offline count from user .");
			// 无法从用户获取要同步的离线消息条数
			if(serverVersion - currentVer > 0) {
				userCount = serverVersion - currentVer;
			}else {
				userCount = 0;
			}
		}
		
		int offlineCount = serverVersion - currentVer;
		// -1 from the listener means fetch everything; any count above the gap is capped to it.
		if(userCount == -1 || userCount > offlineCount) {
			userCount = offlineCount ;
		}
		// 设置用户真实版本号
		syncVer = serverVersion - userCount;
		// Example: server 100, stored 80, listener asks for 5: syncVer becomes 95 and
		// initSyncVersion marks 96 to 100, so only the newest five are fetched.
		SyncVersionManager.getInstance().setVersion(syncVer);
		
		initSyncVersion(serverVersion);
		tryStartSync();
	}

	@Override
	public final void onSyncMessageCallback(int errorCode, String response) {
		Logger.d(TAG,"[onSyncMessageCallback] error :" + errorCode + " ,result:"+ response);
		boolean goSync = false;
		synchronized (OfflineMessageSync.class) {
			try {
				// goSync is assigned inside the condition, so a 200 response leads to another
				// round even when the parsed list is empty.
				if (goSync = (errorCode == 200)){
					List<SyncMessage> data = ResponseParser.parseSyncMessages(response);
					if(data != null && !data.isEmpty()) {
						syncTask.updateMessages(data);
					}
				} else {
					if(errorCode == 580005) { 
						Logger.e(TAG,"[onSyncMessageCallback] invalid version error ");
						goSync =  deleteInvalidOfflineMsgs();
					} else {
						goSync =  deleteAllOfflineMsgs();
					}
				}
			} catch (Exception e) {
				Logger.logError(TAG,"[onSyncMessageCallback] error "+e.getMessage());
				// A failure while handling still starts another round; the retryCount cap in
				// startSyncRequest is what eventually stops repeats.
				goSync = true;
			}
		}
		// 放开类锁后再开始下一轮：tryStartSync 先取 lock 再取类锁，顺序与其他入口一致
            if (goSync) {
                tryStartSync();
            }
	}

	@Override
	public final void onPushMsgNotifyDelayed(PushNotifyMessage delayedMessage) {
		if(delayedMessage == null) {
			Logger.logError(TAG,"[onPushMsgNotifyDelayed] msg null.");
			return ;
		}
		
		if(!isSyncing()) {
			// 拉取空洞版本号
			pullOfflineMessages();
		}
		
		// The range ends one below the delayed message's version, covering the gap before it:
		// current 10 and delayed version 14 mark 11 to 13 when no higher error version is stored.
		initSyncVersion(delayedMessage.version - 1);
		
		syncTask.addDelayedMessage(delayedMessage);
		
		if(!isSyncing()) {
			// 拉取空洞版本号
			tryStartSync();
		}
	}
	
	@Override
	public final boolean onMessageReceived(int msgVersion , long local) {
		// Only a version that storage accepts is acknowledged as the sync version.
		boolean refresh = syncTask.markReceived(msgVersion, local);
		if (refresh) {
			onMessageAck(msgVersion);
		}
		return refresh;
	}

	public final OnChatReceiveListener getListener() {
		return listenerHolder.getChatReceiveListener();
	}

	@Override
	public final void onNewVersionNotify(int msgVersion) {
		if(!isSyncing()) {
			// 拉取空洞版本号
			pullOfflineMessages();
		}
		// Unlike the delayed case, the notified version itself is included in the range.
		initSyncVersion(msgVersion);
		if(!isSyncing()) {
			tryStartSync();
		}
	}
	
	public final boolean hasListener() {
		return this.listenerHolder.getChatReceiveListener() != null;
	}

	public final boolean isWithinSyncVersion(int offlineMsgVersion) {
		// Versions up to and including serverVersion count as inside; serverVersion is 0 until
		// setVersion runs.
		if(offlineMsgVersion > serverVersion) {
			return false;
		}
		return true;
	}
}
