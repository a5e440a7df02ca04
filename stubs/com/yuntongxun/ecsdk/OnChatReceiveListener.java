/*
 * 云通讯 SDK 替身：消息接收回调。
 */
package com.yuntongxun.ecsdk;

public interface OnChatReceiveListener {
    /** 收到一条消息 */
    void onReceivedMessage(ECMessage message);

    /** 离线消息数 */
    void onOfflineMessageCount(int count);

    /** 需要拉取的离线消息数，-1 为全部 */
    int onGetOfflineMessage();

    /** 离线消息拉取完成 */
    void onReceiveOfflineMessageCompletion();
}
