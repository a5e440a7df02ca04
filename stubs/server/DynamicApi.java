/*
 * 服务端替身的客户动态接口（代替应用后台的 dynamic/list、dynamic/detail）。
 * 数据：data.json 的 dynamics（dynamicId, custId, dynamicDate, dynamicRemark, dynamicType 0 文字聊天 1 签到
 * 2 外链点击, dynamicUrl），只看登录店员所在门店的客户。
 * 动态列表 columnType 的规则：
 *   "M" 最近有通信的客户 = 登录店员自己的（同 crm/list）、有文字聊天动态（dynamicType 0）的客户；
 *   "G" 最近关注的新客户 = 本门店有动态、但还没有文字聊天动态的客户（crm/list 不列出他们，crm/detail 的 memberType 为 1）。
 *   每个客户一项，带他最新一条动态的时间和内容，按时间从新到旧。
 * 动态详情：请求的 custId 的全部动态（原样带回请求的 custId，isImportant 为客户的重要标记），按时间从新到旧；
 * 不是本门店的客户时为空列表。
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DynamicApi {

    static void register(final StubServer server) {
        server.route("/dynamic/list", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) {
                if (request.saler == null) {
                    return StubServer.notLogin();
                }
                return StubServer.ok(list(server, request.saler, request.str("columnType")));
            }
        });
        server.route("/dynamic/detail", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) {
                if (request.saler == null) {
                    return StubServer.notLogin();
                }
                return StubServer.ok(detail(server, request.saler, request.str("custId")));
            }
        });
    }

    static JsonArray list(StubServer server, JsonObject saler, String columnType) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : server.list("customers")) {
            JsonObject cust = e.getAsJsonObject();
            if (!inStore(server, saler, cust)) {
                continue;
            }
            List<JsonObject> dyns = dynamics(server, cust.get("custId").getAsString());
            if (dyns.isEmpty() || isNew(server, cust) == "M".equals(columnType)
                    || "M".equals(columnType) && !CrmApi.ofSaler(cust, saler)) {
                continue;
            }
            JsonObject last = dyns.get(0);
            JsonObject item = new JsonObject();
            for (String key : new String[] {"custId", "custName", "wxNiceName", "isMember", "openId", "orgId"}) {
                item.add(key, cust.get(key));
            }
            item.addProperty("imgUrl", server.url(SalerApi.str(cust, "imgUrl")));
            item.addProperty("isImport", SalerApi.str(cust, "isImportant"));
            item.addProperty("dynamicDate", SalerApi.str(last, "dynamicDate"));
            item.addProperty("dynamicDesc", SalerApi.str(last, "dynamicRemark"));
            items.add(item);
        }
        Collections.sort(items, NEWEST_FIRST);
        JsonArray values = new JsonArray();
        for (JsonObject item : items) {
            values.add(item);
        }
        return values;
    }

    static JsonArray detail(StubServer server, JsonObject saler, String custId) {
        JsonArray values = new JsonArray();
        JsonObject cust = server.find("customers", "custId", custId);
        if (cust == null || !inStore(server, saler, cust)) {
            return values;
        }
        for (JsonObject d : dynamics(server, custId)) {
            JsonObject item = d.deepCopy();
            item.addProperty("custId", custId);
            item.add("custName", cust.get("custName"));
            item.add("wxNiceName", cust.get("wxNiceName"));
            item.addProperty("dynamicUrl", server.url(SalerApi.str(d, "dynamicUrl")));
            item.add("isImportant", cust.get("isImportant"));
            values.add(item);
        }
        return values;
    }

    /** 客户是否在店员的门店 */
    static boolean inStore(StubServer server, JsonObject saler, JsonObject cust) {
        String storeId = SalerApi.loginInfo(server, saler, null).get("storeId").getAsString();
        return storeId.equals(SalerApi.str(cust, "storeId"));
    }

    /** 新关注的客户：有动态、但还没有文字聊天动态 */
    static boolean isNew(StubServer server, JsonObject cust) {
        List<JsonObject> dyns = dynamics(server, cust.get("custId").getAsString());
        for (JsonObject d : dyns) {
            if (d.get("dynamicType").getAsInt() == 0) {
                return false;
            }
        }
        return !dyns.isEmpty();
    }

    /** 客户的动态，从新到旧 */
    static List<JsonObject> dynamics(StubServer server, String custId) {
        List<JsonObject> dyns = new ArrayList<>();
        for (JsonElement e : server.list("dynamics")) {
            if (custId.equals(SalerApi.str(e.getAsJsonObject(), "custId"))) {
                dyns.add(e.getAsJsonObject());
            }
        }
        Collections.sort(dyns, NEWEST_FIRST);
        return dyns;
    }

    /** 日期格式 yyyy-MM-dd HH:mm:ss，按文字比较即按时间比较 */
    static final Comparator<JsonObject> NEWEST_FIRST = new Comparator<JsonObject>() {
        @Override
        public int compare(JsonObject a, JsonObject b) {
            return SalerApi.str(b, "dynamicDate").compareTo(SalerApi.str(a, "dynamicDate"));
        }
    };
}
