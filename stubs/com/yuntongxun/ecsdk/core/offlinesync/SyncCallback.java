/*
 * 云通讯 SDK 替身：原生层和连接层对离线消息同步的回调（OfflineMessageSync 实现）。
 */
package com.yuntongxun.ecsdk.core.offlinesync;

import com.yuntongxun.ecsdk.core.PushNotifyMessage;

public interface SyncCallback {
    /** 注销时释放 */
    void release();

    void onMessageAck(int version);

    /** 登录后：服务器上的最新版本号和本地保存的版本号 */
    void setVersion(int serverVersion, int syncVersion);

    /** 原生层对 syncMessage 的回复 */
    void onSyncMessageCallback(int errorCode, String response);

    /** 比前面的版本先到的推送消息 */
    void onPushMsgNotifyDelayed(PushNotifyMessage message);

    /** 直接收到一条消息（已交给应用）；是正在同步的版本时返回 true */
    boolean onMessageReceived(int version, long localId);

    /** 服务器有了新版本 */
    void onNewVersionNotify(int version);
}
