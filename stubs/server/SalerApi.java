/*
 * 服务端替身的店员接口：登录、登录次数。
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SalerApi {

    static void register(final StubServer server) {
        server.route("/saler/login", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) {
                return login(server, request.str("username"), request.str("password"));
            }
        });
        server.route("/saler/loginCount", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) {
                if (request.saler == null) {
                    return StubServer.notLogin();
                }
                int count = request.saler.has("loginCount") ? request.saler.get("loginCount").getAsInt() : 0;
                request.saler.addProperty("loginCount", count + 1);
                return StubServer.ok(null);
            }
        });
    }

    /** 手机号登录，或经销商编号+门店编号登录 */
    static JsonObject login(StubServer server, String username, String password) {
        if (username == null || password == null) {
            return StubServer.fail("20000011", "账号不存在");
        }
        JsonObject saler = server.find("salers", "mobile", username);
        if (saler == null) {
            for (JsonElement e : server.list("salers")) {
                JsonObject s = e.getAsJsonObject();
                if (username.equals(str(s, "dealerNumber") + str(s, "storeNumber"))) {
                    saler = s;
                    break;
                }
            }
        }
        if (saler == null) {
            return StubServer.fail("20000011", "账号不存在");
        }
        if (!password.equals(str(saler, "password"))) {
            return StubServer.fail("20000012", "密码错误");
        }
        return StubServer.ok(loginInfo(server, saler, server.issueToken(str(saler, "salerId"))));
    }

    /** 登录返回的店员信息 */
    static JsonObject loginInfo(StubServer server, JsonObject saler, String token) {
        JsonObject dealer = server.find("dealers", "dealerNumber", str(saler, "dealerNumber"));
        JsonObject store = null;
        if (dealer != null) {
            for (JsonElement e : dealer.getAsJsonArray("stores")) {
                if (str(e.getAsJsonObject(), "storeNumber").equals(str(saler, "storeNumber"))) {
                    store = e.getAsJsonObject();
                }
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("salerId", str(saler, "salerId"));
        info.addProperty("token", token);
        info.addProperty("fullName", str(saler, "fullName"));
        info.addProperty("mobile", str(saler, "mobile"));
        info.addProperty("delearId", dealer == null ? "" : str(dealer, "dealerId"));
        info.addProperty("storeId", store == null ? "" : str(store, "storeId"));
        info.addProperty("storeName", store == null ? "" : str(store, "storeName"));
        info.addProperty("storePhone", store == null ? "" : str(store, "phone"));
        info.addProperty("address", store == null ? "" : str(store, "address"));
        info.addProperty("avatar", server.url(str(saler, "avatar")));
        info.addProperty("qrCode", server.url(str(saler, "qrCode")));
        info.addProperty("validStatus", saler.has("validStatus") && saler.get("validStatus").getAsBoolean());
        return info;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
