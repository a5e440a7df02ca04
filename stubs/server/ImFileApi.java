/*
 * 服务端替身的云通讯文件服务：原生层（NativeInterface 替身）把文件 POST 到 /im/upload，
 * 请求头带云通讯账号（sid）、令牌（token）、文件名（URL 编码）和序号（index）。
 * 令牌属于该账号时保存文件，回复文件的完整地址（GET /files/<名字> 可取回）。
 */
package server;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.List;

public class ImFileApi {

    static void register(final StubServer server) {
        server.route("/im/upload", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) throws Exception {
                String sid = header(request, "sid");
                JsonObject saler = server.salerByToken(header(request, "token"));
                if (saler == null || !saler.get("salerId").getAsString().equals(sid)) {
                    return StubServer.fail("520016", "云通讯登录验证失败");
                }
                String fileName = URLDecoder.decode(String.valueOf(header(request, "fileName")), "UTF-8");
                String name = sid + "_" + header(request, "index") + "_" + fileName.replaceAll("[/\\\\]", "_");
                JsonObject values = new JsonObject();
                values.addProperty("url", server.saveFile(name, request.raw));
                return StubServer.ok(values);
            }
        });
    }

    private static String header(StubServer.Request request, String name) {
        List<String> values = request.headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
