/*
 * 云通讯 SDK 替身：创建离线消息同步（OfflineMessageSync），登记为原生层（NativeInterface）同步回复的接收者；
 * 原生层和连接层通过返回的 SyncCallback 驱动它。
 */
package com.yuntongxun.ecsdk.core.offlinesync;

import android.content.Context;

import com.yuntongxun.ecsdk.core.jni.NativeInterface;

public class OfflineSyncFactory {

    public static SyncCallback create(Context context, ChatListenerProvider provider) {
        OfflineMessageSync sync = new OfflineMessageSync(context, provider);
        NativeInterface.setSyncCallback(sync);
        return sync;
    }
}
