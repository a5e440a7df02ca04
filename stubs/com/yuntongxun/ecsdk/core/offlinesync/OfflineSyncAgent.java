/*
 * 云通讯 SDK 替身：把同步存储按序交出的离线消息交给应用（OnChatReceiveListener.onReceivedMessage），
 * 并确认它的版本号。start() 开始接收存储交出的消息，可重复调用。
 */
package com.yuntongxun.ecsdk.core.offlinesync;

import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.core.SyncMessage;
import com.yuntongxun.ecsdk.core.storage.SyncMessageStorage;

class OfflineSyncAgent implements SyncMessageStorage.OnSyncMessageListener {
    private final SyncMessageStorage storage;
    private final OfflineMessageSync sync;

    OfflineSyncAgent(SyncMessageStorage storage, OfflineMessageSync sync) {
        this.storage = storage;
        this.sync = sync;
    }

    void start() {
        storage.setListener(this);
    }

    @Override
    public void onSyncMessage(SyncMessage message) {
        OfflineMessageSync.removeOfflineMsg(message.version);
        OnChatReceiveListener listener = sync.getListener();
        if (message.message != null && listener != null) {
            listener.onReceivedMessage(message.message);
        }
        OfflineMessageSync.ackSyncVersion(message.version);
        storage.setSyncVersion(message.version);
    }
}
