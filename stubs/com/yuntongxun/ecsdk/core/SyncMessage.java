/*
 * 云通讯 SDK 替身：同步存储里的一条消息（版本号、状态、请求次数、收到的消息）。
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECMessage;

public class SyncMessage {
    /** 状态：等待同步 */
    public static final int STATUS_PENDING = 0;
    /** 状态：已收到 */
    public static final int STATUS_RECEIVED = 1;

    public int version;
    public int status = STATUS_PENDING;
    public int retryCount;
    /** 收到的消息，等待同步时为 null */
    public ECMessage message;

    public SyncMessage(int version, ECMessage message) {
        this.version = version;
        this.message = message;
        if (message != null) {
            status = STATUS_RECEIVED;
        }
    }
}
