/*
 * 服务端替身的“我的”接口：修改店员姓名、修改密码，以及应用的最新版本（友盟更新替身查询，安装包由 /files/ 提供）。
 */
package server;

import com.google.gson.JsonObject;

public class UserApi {

    static void register(final StubServer server) {
        server.route("/saler/fullname/update", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) {
                JsonObject saler = own(request);
                String name = request.str("fullname");
                if (saler == null) {
                    return StubServer.notLogin();
                }
                if (name == null || name.trim().isEmpty()) {
                    return StubServer.fail("20000021", "姓名不能为空");
                }
                saler.addProperty("fullName", name);
                return StubServer.ok(null);
            }
        });
        server.route("/saler/password/update", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) {
                JsonObject saler = own(request);
                String password = request.str("password");
                if (saler == null) {
                    return StubServer.notLogin();
                }
                if (!SalerApi.str(saler, "password").equals(request.str("oldPassword"))) {
                    return StubServer.fail("20000012", "旧密码错误");
                }
                if (password == null || password.isEmpty()) {
                    return StubServer.fail("20000022", "新密码不能为空");
                }
                saler.addProperty("password", password);
                return StubServer.ok(null);
            }
        });
        // 最新版本：版本名、版本号、更新说明和安装包地址
        server.route("/app/version", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) {
                JsonObject app = server.data.getAsJsonObject("app").deepCopy();
                app.addProperty("path", server.url(SalerApi.str(app, "apk")));
                app.remove("apk");
                return StubServer.ok(app);
            }
        });
    }

    /** 已登录且请求里的 salerId 是本人时返回该店员 */
    private static JsonObject own(StubServer.Request request) {
        if (request.saler == null || !SalerApi.str(request.saler, "salerId").equals(request.str("salerId"))) {
            return null;
        }
        return request.saler;
    }
}
