/*
 * 服务端替身的推送接口（代替客户在微信里发消息、平台“店店君”发消息），供试用和测试调用：
 * 按客户数据填好应用读取的消息内容，经云通讯部分（ImCloud.push）排队给店员。
 * 图片、语音、图文封面先保存为文件（GET /files/ 可取），消息里带它的地址。
 *   POST /im/push/customer {"custId","pushType":1文本|2图片|3语音,"text","file":已有文件名 或 "data":base64}
 *   POST /im/push/ddjun    {"salerId","msgType":1文本|7图文,"content","title","digest","originalUrl","file"|"data"}
 */
package server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

public class PushApi {

    static void register(final StubServer server) {
        server.route("/im/push/customer", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) throws Exception {
                JsonObject customer = server.find("customers", "custId", request.str("custId"));
                if (customer == null) {
                    return StubServer.fail("30000001", "客户不存在");
                }
                int pushType = request.body.has("pushType") ? request.body.get("pushType").getAsInt() : 1;
                String description = request.str("text");
                if (pushType == 2 || pushType == 3) {
                    description = saveFile(server, request, pushType == 2 ? ".jpg" : ".amr");
                    if (description == null) {
                        return StubServer.fail("30000002", "没有文件");
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("pushType", pushType);
                data.addProperty("custId", str(customer, "custId"));
                data.addProperty("openId", str(customer, "openId"));
                data.addProperty("orgId", str(customer, "orgId"));
                data.addProperty("custName", str(customer, "custName"));
                data.addProperty("wxNickName", str(customer, "wxNiceName"));
                data.addProperty("avatar", server.url(str(customer, "imgUrl")));
                data.addProperty("isMember", str(customer, "isMember"));
                data.addProperty("dynamicDate", now());
                data.addProperty("description", description);
                return pushed(server.im.push(str(customer, "salerId"), str(customer, "custId"), data.toString()));
            }
        });
        server.route("/im/push/ddjun", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) throws Exception {
                JsonObject saler = server.find("salers", "salerId", request.str("salerId"));
                if (saler == null) {
                    return StubServer.fail("30000003", "店员不存在");
                }
                int msgType = request.body.has("msgType") ? request.body.get("msgType").getAsInt() : 1;
                JsonObject dealer = server.find("dealers", "dealerNumber", str(saler, "dealerNumber"));
                JsonObject data = new JsonObject();
                data.addProperty("msgType", msgType);
                data.addProperty("name", "店店君");
                data.addProperty("avatar", server.url("files/head_ddjun.png"));
                data.addProperty("openId", "ddjun");
                data.addProperty("orgId", dealer == null ? "" : str(dealer, "dealerId"));
                data.addProperty("msgDate", now());
                data.addProperty("content", request.str("content"));
                if (msgType == 7) {
                    data.addProperty("title", request.str("title"));
                    data.addProperty("digest", request.str("digest"));
                    data.addProperty("originalUrl", request.str("originalUrl"));
                    data.addProperty("coverUrl", saveFile(server, request, ".jpg"));
                }
                return pushed(server.im.push(str(saler, "salerId"), "ddjun", data.toString()));
            }
        });
    }

    /** 请求带的文件（base64 内容或服务端已有的文件名）另存一份，返回地址；没有时为 null */
    private static String saveFile(StubServer server, StubServer.Request request, String ext) throws IOException {
        byte[] content;
        if (request.str("data") != null) {
            content = Base64.getDecoder().decode(request.str("data"));
        } else if (request.str("file") != null) {
            java.io.File file = new java.io.File(server.uploads, request.str("file"));
            if (!file.isFile()) {
                file = new java.io.File("stubs/server/files", request.str("file"));
            }
            if (!file.isFile()) {
                return null;
            }
            content = Files.readAllBytes(file.toPath());
        } else {
            return null;
        }
        return server.saveFile("push_" + System.nanoTime() + ext, content);
    }

    private static JsonObject pushed(String msgId) {
        JsonObject values = new JsonObject();
        values.addProperty("msgId", msgId);
        return StubServer.ok(values);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
