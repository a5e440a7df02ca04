/*
 * 云通讯 SDK 替身：错误码常量。
 */
package com.yuntongxun.ecsdk;

public class SdkErrorCode {
    public static final int REQUEST_SUCCESS = 200;
    public static final int CONNECTTING = 100;
    public static final int CONNECT_FAILED = 171001;
    /** 同一账号在其他设备登录 */
    public static final int SDK_KICKED_OFF = 175004;
}
