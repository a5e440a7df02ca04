/*
 * 友盟自动更新 SDK（com.umeng.update）的替身：检查更新结果的回调。
 */
package com.umeng.update;

public interface UmengUpdateListener {
    /**
     * 在主线程回调；updateStatus：0 有更新，1 已是最新，3 超时（取不到最新版本）
     */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
