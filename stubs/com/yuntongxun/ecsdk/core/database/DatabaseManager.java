/*
 * 云通讯 SDK 替身：SDK 的数据库，这里只有同步消息的存储。
 */
package com.yuntongxun.ecsdk.core.database;

import com.yuntongxun.ecsdk.core.storage.SyncMessageStorage;

public class DatabaseManager {
    private static DatabaseManager sInstance;
    private final SyncMessageStorage syncMessageStorage = new SyncMessageStorage();

    public static synchronized DatabaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseManager();
        }
        return sInstance;
    }

    public SyncMessageStorage getSyncMessageStorage() {
        return syncMessageStorage;
    }
}
