/*
 * 云通讯 SDK 替身：给离线消息同步提供应用的消息接收回调。
 */
package com.yuntongxun.ecsdk.core.offlinesync;

import com.yuntongxun.ecsdk.OnChatReceiveListener;

public interface ChatListenerProvider {
    OnChatReceiveListener getChatReceiveListener();
}
