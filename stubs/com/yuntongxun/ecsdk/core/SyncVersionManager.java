/*
 * 云通讯 SDK 替身：当前同步到的消息版本号（0 及以下为未设置）。
 */
package com.yuntongxun.ecsdk.core;

public class SyncVersionManager {
    private static SyncVersionManager sInstance;
    private int version;

    public static synchronized SyncVersionManager getInstance() {
        if (sInstance == null) {
            sInstance = new SyncVersionManager();
        }
        return sInstance;
    }

    public synchronized int getVersion() {
        return version;
    }

    public synchronized void setVersion(int version) {
        this.version = version;
    }
}
