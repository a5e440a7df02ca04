/*
 * 云通讯 SDK 替身：一条消息。推送消息的内容在 userData（json 文本）里。
 */
package com.yuntongxun.ecsdk;

import org.json.JSONObject;

public class ECMessage {

    /** 消息类型；序号会传给原生接口，顺序固定 */
    public enum Type {
        NONE, TXT, IMAGE, VOICE, FILE
    }

    private String msgId;
    private String form;
    private Type type = Type.TXT;
    private String userData;

    public static ECMessage fromJson(JSONObject json) {
        ECMessage message = new ECMessage();
        message.msgId = json.optString("msgId");
        message.form = json.optString("from");
        message.type = Type.valueOf(json.optString("type", "TXT"));
        message.userData = json.optString("userData");
        return message;
    }

    public String getMsgId() {
        return msgId;
    }

    /** 发送方 */
    public String getForm() {
        return form;
    }

    public Type getType() {
        return type;
    }

    public String getUserData() {
        return userData;
    }
}
