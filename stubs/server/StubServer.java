/*
 * 服务端替身：代替应用后台接口和云通讯服务，运行在本机回环地址上（JDK HttpServer + Gson）。
 * 数据来自 stubs/server/data.json（店员、经销商门店、客户、动态），每个回复按数据和请求计算：
 * 登录校验账号密码，更新保存在内存里，列表按登录店员过滤。云通讯部分为每个登录的店员排队推送消息
 * （客户或平台消息，由试用或测试 POST 到 /im/push/customer、/im/push/ddjun），记录店员发出的消息，
 * 同一店员再次登录时通知旧连接。
 * 启动：java -cp ... server.StubServer [端口] [数据文件]
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StubServer {
    public static final String DEFAULT_DATA = "stubs/server/data.json";

    /** 一个接口：请求体（json，已校验 access-token 的店员）到回复 */
    public interface Api {
        JsonObject handle(Request request) throws Exception;
    }

    /** 一次请求 */
    public static class Request {
        public String path;
        public Map<String, String> query = new HashMap<>();
        public Map<String, List<String>> headers;
        public byte[] raw;
        public JsonObject body;
        /** access-token 对应的店员，没有或无效时为 null */
        public JsonObject saler;

        public String str(String key) {
            JsonElement e = body == null ? null : body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    private final HttpServer http;
    private final Map<String, Api> routes = new LinkedHashMap<>();
    /** 数据（店员、经销商、客户、动态……），所有修改都在内存里 */
    public final JsonObject data;
    /** token -> salerId */
    private final Map<String, String> tokens = new HashMap<>();
    /** 请求记录：路径和请求体，供试用和测试查看 */
    public final List<String[]> log = new ArrayList<>();
    public final ImCloud im = new ImCloud(this);

    public StubServer(int port, String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        route("/files/", new Api() {
            @Override
            public JsonObject handle(Request request) {
                return file(request.path.substring("/files/".length()));
            }
        });
        SalerApi.register(this);
        ChatApi.register(this);
        CrmApi.register(this);
        PushApi.register(this);
        ImFileApi.register(this);
        UserApi.register(this);
        DynamicApi.register(this);
        im.register();
    }

    public static StubServer start(int port, String dataFile) throws IOException {
        StubServer server = new StubServer(port, dataFile);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** 应用的服务器地址配置（server_url）应指向的地址 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        im.closeAll();
        http.stop(0);
    }

    public void route(String path, Api api) {
        routes.put(path, api);
    }

    // ---------- 数据 ----------

    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** 列表中 key 等于 value 的第一项 */
    public JsonObject find(String name, String key, String value) {
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && o.has(key) && value.equals(o.get(key).getAsString())) {
                return o;
            }
        }
        return null;
    }

    public synchronized String issueToken(String salerId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, salerId);
        return token;
    }

    public synchronized JsonObject salerByToken(String token) {
        String salerId = token == null ? null : tokens.get(token);
        return salerId == null ? null : find("salers", "salerId", salerId);
    }

    // ---------- 文件 ----------

    /** 上传和推送的文件保存在这里；数据自带的文件在 stubs/server/files/ */
    public final java.io.File uploads = Files.createTempDirectory("stub-uploads").toFile();

    /** 数据里的相对地址（如 files/head.png）换成本服务的完整地址 */
    public String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path;
        }
        return getBaseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** 保存一个文件，返回它的完整地址 */
    public String saveFile(String name, byte[] content) throws IOException {
        Files.write(new java.io.File(uploads, name).toPath(), content);
        return url("files/" + name);
    }

    private JsonObject file(String name) {
        java.io.File f = new java.io.File(uploads, name);
        if (!f.isFile()) {
            f = new java.io.File("stubs/server/files", name);
        }
        if (!f.isFile()) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("_file", f.getPath());
        return o;
    }

    // ---------- 回复 ----------

    public static JsonObject ok(JsonElement values) {
        JsonObject o = new JsonObject();
        o.addProperty("executeStatus", "0");
        o.addProperty("errorCode", "00000000");
        o.addProperty("errorMsg", "");
        if (values != null) {
            o.add("values", values);
        }
        return o;
    }

    public static JsonObject fail(String errorCode, String errorMsg) {
        JsonObject o = new JsonObject();
        o.addProperty("executeStatus", "1");
        o.addProperty("errorCode", errorCode);
        o.addProperty("errorMsg", errorMsg);
        return o;
    }

    /** 需要登录的接口在没有有效 token 时的回复 */
    public static JsonObject notLogin() {
        return fail("10000001", "未登录或登录已失效");
    }

    // ---------- HTTP ----------

    private void dispatch(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.path = exchange.getRequestURI().getPath();
        request.headers = exchange.getRequestHeaders();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    request.query.put(pair.substring(0, i),
                            URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        request.raw = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (request.raw.length > 0 && (type == null || !type.startsWith("multipart"))) {
            try {
                request.body = JsonParser.parseString(new String(request.raw, StandardCharsets.UTF_8))
                        .getAsJsonObject();
            } catch (Exception e) {
                request.body = null;
            }
        }
        if (request.body == null) {
            request.body = new JsonObject();
        }
        request.saler = salerByToken(exchange.getRequestHeaders().getFirst("access-token"));
        synchronized (log) {
            log.add(new String[] {request.path, request.body.toString()});
        }
        Api api = routes.get(request.path);
        if (api == null && request.path.startsWith("/files/")) {
            api = routes.get("/files/");
        }
        byte[] reply;
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        try {
            if (api == null) {
                status = 404;
                reply = fail("404", "not found").toString().getBytes(StandardCharsets.UTF_8);
            } else {
                JsonObject result = api.handle(request);
                if (result == null) {
                    status = 404;
                    reply = new byte[0];
                } else if (result.has("_file")) {
                    reply = Files.readAllBytes(Paths.get(result.get("_file").getAsString()));
                    contentType = "application/octet-stream";
                } else {
                    reply = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = fail("500", String.valueOf(e.getMessage())).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** 请求记录里某个路径的请求体，依次 */
    public List<String> requests(String path) {
        List<String> bodies = new ArrayList<>();
        synchronized (log) {
            for (String[] entry : log) {
                if (entry[0].equals(path)) {
                    bodies.add(entry[1]);
                }
            }
        }
        return bodies;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StubServer server = start(port, args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("服务端替身已启动: " + server.getBaseUrl());
    }
}
