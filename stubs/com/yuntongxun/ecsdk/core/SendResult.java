/*
 * 云通讯 SDK 替身：原生层请求的结果。原生层（NativeInterface 替身）回复 json 文本：
 * statusCode（200 成功）、msgId（发出的消息）、url（上传后文件的地址）；回复为空或不是 json 时 errorCode 为 -1。
 */
package com.yuntongxun.ecsdk.core;

import org.json.JSONException;
import org.json.JSONObject;

public class SendResult {
    public int errorCode = -1;
    public String msgId;
    public String url;

    public static SendResult parse(String nativeResponse) {
        SendResult result = new SendResult();
        if (nativeResponse == null) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(nativeResponse);
            result.errorCode = json.getInt("statusCode");
            result.msgId = json.optString("msgId", null);
            result.url = json.optString("url", null);
        } catch (JSONException e) {
            result.errorCode = -1;
        }
        return result;
    }
}
