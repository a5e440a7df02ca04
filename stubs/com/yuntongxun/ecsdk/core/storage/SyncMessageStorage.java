/*
 * 云通讯 SDK 替身：同步消息的存储（内存里按版本号排序的表）。每个要同步的版本一行：等待同步、
 * 已收到（带消息）；已收到的按版本顺序交给监听者（OfflineSyncAgent），遇到还在同步的空洞就停下；
 * 请求超过次数的空洞放弃。无效的版本号删除并记为错误版本。
 */
package com.yuntongxun.ecsdk.core.storage;

import com.yuntongxun.ecsdk.core.PushNotifyMessage;
import com.yuntongxun.ecsdk.core.SyncMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SyncMessageStorage {

    /** 同步消息按序交出 */
    public interface OnSyncMessageListener {
        void onSyncMessage(SyncMessage message);
    }

    /** 最多请求次数 */
    private static final int MAX_RETRY = 3;

    private final TreeMap<Integer, SyncMessage> rows = new TreeMap<Integer, SyncMessage>();
    private OnSyncMessageListener listener;
    private int syncVersion;
    private int errorVersion;

    public synchronized void setListener(OnSyncMessageListener listener) {
        this.listener = listener;
    }

    public synchronized void setSyncVersion(int version) {
        syncVersion = version;
    }

    public synchronized int getErrorVersion() {
        return errorVersion;
    }

    /** 为 start..end 建等待同步的行，已有的不动 */
    public synchronized boolean initSyncRange(int start, int end) {
        boolean added = false;
        for (int version = start; version <= end; version++) {
            if (!rows.containsKey(version)) {
                rows.put(version, new SyncMessage(version, null));
                added = true;
            }
        }
        return added;
    }

    /** 版本号在 currentVersion 之后的行，按版本顺序；没有时为 null */
    public synchronized List<SyncMessage> getPendingMessages(int currentVersion) {
        List<SyncMessage> list = new ArrayList<SyncMessage>(rows.tailMap(currentVersion, false).values());
        return list.isEmpty() ? null : list;
    }

    /** 保存同步到的消息和请求次数，只更新还在表里的行；有更新时为 true */
    public synchronized boolean updateMessages(List<SyncMessage> messages) {
        boolean updated = false;
        for (SyncMessage message : messages) {
            SyncMessage row = rows.get(message.version);
            if (row == null) {
                continue;
            }
            if (message.status == SyncMessage.STATUS_RECEIVED) {
                row.status = message.status;
                row.message = message.message;
            }
            row.retryCount = Math.max(row.retryCount, message.retryCount);
            updated = true;
        }
        return updated;
    }

    /** 删除无效的版本（逗号分隔），记下最大的为错误版本，返回删除的行数 */
    public synchronized int deleteByVersions(String versions) {
        int count = 0;
        for (String s : versions.split(",")) {
            try {
                int version = Integer.parseInt(s.trim());
                if (rows.remove(version) != null) {
                    count++;
                    errorVersion = Math.max(errorVersion, version);
                }
            } catch (NumberFormatException e) {
                // 不是版本号
            }
        }
        return count;
    }

    /** 先到的推送消息存为已收到的行 */
    public synchronized void addDelayedMessage(PushNotifyMessage message) {
        SyncMessage row = rows.get(message.version);
        if (row == null || row.status != SyncMessage.STATUS_RECEIVED) {
            rows.put(message.version, new SyncMessage(message.version, message.message));
        }
    }

    /** 正在同步的版本直接收到了（消息已交给应用）：删去这一行，返回 true */
    public synchronized boolean markReceived(int version, long localId) {
        SyncMessage row = rows.get(version);
        if (row == null || row.status == SyncMessage.STATUS_RECEIVED) {
            return false;
        }
        rows.remove(version);
        return true;
    }

    /** currentVersion 之后第一行是否能交出 */
    public synchronized boolean hasPendingMessages(int currentVersion) {
        Map.Entry<Integer, SyncMessage> first = rows.higherEntry(currentVersion);
        return first != null && isDeliverable(first.getValue());
    }

    /** 按版本顺序交出已收到的和放弃的行，到第一个还在同步的空洞为止；已同步过的版本直接删去 */
    public synchronized void deliverPendingMessages() {
        Iterator<SyncMessage> it = rows.values().iterator();
        while (listener != null && it.hasNext()) {
            SyncMessage row = it.next();
            if (row.version <= syncVersion) {
                it.remove();
                continue;
            }
            if (!isDeliverable(row)) {
                break;
            }
            it.remove();
            listener.onSyncMessage(row);
        }
    }

    private static boolean isDeliverable(SyncMessage row) {
        return row.status == SyncMessage.STATUS_RECEIVED || row.retryCount > MAX_RETRY;
    }
}
