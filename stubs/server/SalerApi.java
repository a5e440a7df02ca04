/*
 * 服务端替身的店员接口：登录、登录次数，经销商店员绑定手机（验证码、注册），经销商及门店查询。
 * 没有短信：发出的验证码打印出来，并记在店员数据的 verifyCode 里，供试用和测试读取。
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;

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
        server.route("/saler/checkNo", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) {
                return checkNo(server, request);
            }
        });
        server.route("/saler/register", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) {
                return register(server, request);
            }
        });
        server.route("/dealer/info", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) {
                JsonObject dealer = server.find("dealers", "dealerNumber", request.str("dealerNumber"));
                if (dealer == null) {
                    return StubServer.fail("30000030", "经销商编号不存在");
                }
                JsonObject values = dealer.deepCopy();
                for (JsonElement e : values.getAsJsonArray("stores")) {
                    e.getAsJsonObject().addProperty("dealerNumber", str(dealer, "dealerNumber"));
                }
                return StubServer.ok(values);
            }
        });
    }

    /** 给要绑定的手机号发验证码：手机号已被其他店员使用时失败 */
    static synchronized JsonObject checkNo(StubServer server, StubServer.Request request) {
        String mobile = request.str("mobile");
        JsonObject saler = server.find("salers", "salerId", request.str("salerId"));
        if (saler == null || request.saler != saler) {
            return StubServer.notLogin();
        }
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return StubServer.fail("MSG1020002", "手机号格式不正确");
        }
        if (server.find("salers", "mobile", mobile) != null) {
            return StubServer.fail("30000025", "手机号已注册");
        }
        String code = String.format("%06d", new Random().nextInt(1000000));
        saler.addProperty("verifyMobile", mobile);
        saler.addProperty("verifyCode", code);
        System.out.println("验证码（" + mobile + "）: " + code);
        return StubServer.ok(null);
    }

    /** 用验证码绑定手机号并填写姓名，之后可用手机号登录 */
    static synchronized JsonObject register(StubServer server, StubServer.Request request) {
        String mobile = request.str("mobile");
        String code = request.str("verifyCode");
        String fullname = request.str("fullname");
        JsonObject saler = server.find("salers", "salerId", request.str("salerId"));
        if (saler == null || request.saler != saler) {
            return StubServer.notLogin();
        }
        if (mobile != null && server.find("salers", "mobile", mobile) != null) {
            return StubServer.fail("30000025", "手机号已注册");
        }
        if (code == null || !code.equals(str(saler, "verifyCode")) || !str(saler, "verifyMobile").equals(mobile)) {
            return StubServer.fail("MSG1020003", "验证码错误");
        }
        if (fullname == null || fullname.trim().isEmpty()) {
            return StubServer.fail("MSG1020005", "姓名不能为空");
        }
        saler.addProperty("mobile", mobile);
        saler.addProperty("fullName", fullname);
        saler.addProperty("validStatus", true);
        saler.remove("verifyCode");
        saler.remove("verifyMobile");
        return StubServer.ok(null);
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
        if (!str(saler, "qrCode").isEmpty()) {
            info.addProperty("qrCode", server.url(str(saler, "qrCode")));
        }
        info.addProperty("validStatus", saler.has("validStatus") && saler.get("validStatus").getAsBoolean());
        return info;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
