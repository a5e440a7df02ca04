/*
 * 云通讯 SDK 替身：解析原生层的同步回复（json 数组，每条消息带 version），得到收到的同步消息。
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ResponseParser {

    /** 回复为空时为 null */
    public static List<SyncMessage> parseSyncMessages(String response) throws JSONException {
        if (response == null || response.length() == 0) {
            return null;
        }
        JSONArray array = new JSONArray(response);
        List<SyncMessage> list = new ArrayList<SyncMessage>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            list.add(new SyncMessage(json.getInt("version"), ECMessage.fromJson(json)));
        }
        return list;
    }
}
