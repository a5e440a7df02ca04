/*
 * 服务端替身的客户接口：客户列表、客户详情、客户关系更新（重要客户、跟进状态、备注）、修改客户姓名。
 * 客户在 data.json 的 customers 里，按登录店员（access-token）过滤，列表不含新关注的客户（见 DynamicApi）；更新保存在内存里，之后的列表和详情返回更新后的值。
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CrmApi {

    static void register(final StubServer server) {
        server.route("/crm/list", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) {
                if (request.saler == null) {
                    return StubServer.notLogin();
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : server.list("customers")) {
                    if (ofSaler(e.getAsJsonObject(), request.saler) && !DynamicApi.isNew(server, e.getAsJsonObject())) {
                        list.add(reply(server, e.getAsJsonObject()));
                    }
                }
                return StubServer.ok(list);
            }
        });
        server.route("/crm/detail", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) {
                JsonObject cust = customer(server, request, "custId");
                if (cust == null) {
                    return request.saler == null ? StubServer.notLogin() : StubServer.fail("30000001", "客户不存在");
                }
                JsonObject detail = reply(server, cust);
                detail.addProperty("memberType", DynamicApi.isNew(server, cust) ? 1 : 0);
                detail.addProperty("isFans", "Y");
                return StubServer.ok(detail);
            }
        });
        server.route("/crm/relation/update", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) {
                JsonObject cust = customer(server, request, "custRelationsId");
                if (cust == null) {
                    return request.saler == null ? StubServer.notLogin() : StubServer.fail("30000002", "客户关系不存在");
                }
                for (String key : new String[] {"isImportant", "followStatus", "remark"}) {
                    if (request.str(key) != null) {
                        cust.addProperty(key, request.str(key));
                    }
                }
                if (request.str("isImportant") != null) {
                    cust.addProperty("majorTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                }
                return StubServer.ok(null);
            }
        });
        server.route("/crm/cust/remark", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) {
                JsonObject cust = customer(server, request, "custId");
                if (cust == null || request.str("custRemark") == null) {
                    return request.saler == null ? StubServer.notLogin() : StubServer.fail("30000001", "客户不存在");
                }
                cust.addProperty("custRemark", request.str("custRemark"));
                return StubServer.ok(null);
            }
        });
    }

    static boolean ofSaler(JsonObject cust, JsonObject saler) {
        return SalerApi.str(saler, "salerId").equals(SalerApi.str(cust, "salerId"));
    }

    /** 请求里 key 指定的、登录店员的客户 */
    static JsonObject customer(StubServer server, StubServer.Request request, String key) {
        if (request.saler == null) {
            return null;
        }
        for (JsonElement e : server.list("customers")) {
            JsonObject cust = e.getAsJsonObject();
            if (ofSaler(cust, request.saler) && request.str(key) != null && request.str(key).equals(SalerApi.str(cust, key))) {
                return cust;
            }
        }
        return null;
    }

    /** 回复里的客户：头像换成完整地址 */
    static JsonObject reply(StubServer server, JsonObject cust) {
        JsonObject o = cust.deepCopy();
        o.addProperty("imgUrl", server.url(SalerApi.str(cust, "imgUrl")));
        return o;
    }
}
