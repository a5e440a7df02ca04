/*
 * 云通讯 SDK 替身：比前面的版本先到的推送消息（版本号和消息），等前面的同步完再按序交给应用。
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECMessage;

public class PushNotifyMessage {
    public int version;
    public ECMessage message;

    public PushNotifyMessage(int version, ECMessage message) {
        this.version = version;
        this.message = message;
    }
}
