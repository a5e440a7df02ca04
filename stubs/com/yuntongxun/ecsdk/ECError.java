/*
 * 云通讯 SDK 替身：错误码。
 */
package com.yuntongxun.ecsdk;

public class ECError {
    public final int errorCode;

    public ECError(int errorCode) {
        this.errorCode = errorCode;
    }
}
