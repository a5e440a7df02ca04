/*
 * 云通讯 SDK 替身：登录参数。server 是云通讯服务（服务端替身）的地址。
 */
package com.yuntongxun.ecsdk;

public class ECInitParams {
    private String userid;
    private String token;
    private String server;

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    /** 账号、令牌和服务地址都有时才可登录 */
    public boolean validate() {
        return notEmpty(userid) && notEmpty(token) && notEmpty(server);
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
