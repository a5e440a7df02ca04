/*
 * 服务端替身的聊天发送接口：店员发给客户的文字（/im/text/send）、图片和语音（/im/file/send，
 * multipart，与 IMFileManager 的格式相同，回复第一行是一个 JSON 对象），发给平台助手店店君的文字
 * （/im/ddjun/send）。
 * 规则（按数据和请求计算）：
 *   - 需要登录（access-token），sender / salerId 不是登录的店员回 30000025；
 *   - 客户按 openId 在 customers 里找，找不到回 30000021；上传没有文件回 30000022；
 *   - 客户的 salerId 不是登录的店员：回 30000020（客户已与其他店员对话）；
 *   - 客户数据里 "expired" 为 "Y"：回 30000023（客户已过期）；
 *   - 通过后记入会话（内存，data 的 "chats" 列表：custId（店店君为 "ddjun"）、salerId、msgType、
 *     content 或 url），上传的文件用 saveFile 保存，可从 /files/ 取回。
 */
package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ChatApi {

    static void register(final StubServer server) {
        server.route("/im/text/send", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) {
                Map<String, String> form = new HashMap<>();
                form.put("openId", request.str("openId"));
                form.put("sender", request.str("sender"));
                form.put("msgType", "text");
                form.put("content", request.str("msgContent"));
                return send(server, request.saler, form);
            }
        });
        server.route("/im/file/send", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) throws Exception {
                Map<String, String> form = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                parseMultipart(request.raw, form, files);
                if (!files.containsKey("msgFile")) {
                    return StubServer.fail("30000022", "没有文件");
                }
                JsonObject reply = send(server, request.saler, form);
                if ("0".equals(reply.get("executeStatus").getAsString())) {
                    JsonObject chat = reply.getAsJsonObject("values");
                    String name = chat.get("custId").getAsString() + "_"
                            + form.get("msgFile").replaceAll("[/\\\\]", "_");
                    chat.addProperty("url", server.saveFile(name, files.get("msgFile")));
                }
                return reply;
            }
        });
        server.route("/im/ddjun/send", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) {
                if (request.saler == null) {
                    return StubServer.notLogin();
                }
                String salerId = request.saler.get("salerId").getAsString();
                if (!salerId.equals(request.str("salerId"))) {
                    return StubServer.fail("30000025", "发送人不是登录的店员");
                }
                return StubServer.ok(record(server, "ddjun", salerId, "text", request.str("msgContent")));
            }
        });
    }

    /** 检查店员能否给该客户发消息，能发时记入会话 */
    static JsonObject send(StubServer server, JsonObject saler, Map<String, String> form) {
        if (saler == null) {
            return StubServer.notLogin();
        }
        String salerId = saler.get("salerId").getAsString();
        if (!salerId.equals(form.get("sender"))) {
            return StubServer.fail("30000025", "发送人不是登录的店员");
        }
        JsonObject customer = server.find("customers", "openId", form.get("openId"));
        if (customer == null) {
            return StubServer.fail("30000021", "客户不存在");
        }
        if (!salerId.equals(SalerApi.str(customer, "salerId"))) {
            return StubServer.fail("30000020", "该客户已与其他店员对话");
        }
        if ("Y".equals(SalerApi.str(customer, "expired"))) {
            return StubServer.fail("30000023", "该客户已过期");
        }
        return StubServer.ok(record(server, SalerApi.str(customer, "custId"), salerId, form.get("msgType"),
                form.get("content")));
    }

    static synchronized JsonObject record(StubServer server, String custId, String salerId, String msgType,
            String content) {
        JsonObject chat = new JsonObject();
        chat.addProperty("custId", custId);
        chat.addProperty("salerId", salerId);
        chat.addProperty("msgType", msgType);
        chat.addProperty("content", content);
        server.list("chats").add(chat);
        return chat;
    }

    /** multipart 表单：普通字段进 form，文件字段的内容进 files（form 里记文件名） */
    static void parseMultipart(byte[] raw, Map<String, String> form, Map<String, byte[]> files) {
        // ISO-8859-1 逐字节对应，文件内容不变
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        String boundary = body.substring(0, body.indexOf("\r\n"));
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.lastIndexOf("\r\n"));
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                form.put(name, fileName);
                files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name != null) {
                form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
