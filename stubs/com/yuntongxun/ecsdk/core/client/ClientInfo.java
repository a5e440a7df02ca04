/*
 * 云通讯 SDK 替身：当前登录的账号、令牌和连接（linkId），登录成功时由 ECDevice 设置，注销时清除。
 */
package com.yuntongxun.ecsdk.core.client;

public class ClientInfo {
    private static volatile String accountSid;
    private static volatile String authToken;
    private static volatile String linkId;

    public static void setLoginInfo(String sid, String token, String link) {
        accountSid = sid;
        authToken = token;
        linkId = link;
    }

    public static String getAccountSid() {
        return accountSid;
    }

    public static String getAuthToken() {
        return authToken;
    }

    public static String getLinkId() {
        return linkId;
    }
}
