/*
 * 服务端替身的云通讯部分：店员登录云通讯得到一个连接，连接轮询 /im/poll 取推送给该店员的消息；
 * 同一店员再次登录时旧连接收到“在其他设备登录”。推送接口（PushApi 的 /im/push/customer、
 * /im/push/ddjun）经 push 给店员排队一条消息，店员不在线时消息留到下次连接。
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ImCloud {
    private final StubServer server;
    /** connId -> salerId */
    private final Map<String, String> connections = new HashMap<>();
    /** salerId -> 当前连接 */
    private final Map<String, String> current = new HashMap<>();
    /** salerId -> 待取的消息 */
    private final Map<String, List<JsonObject>> queues = new HashMap<>();
    private long nextMsgId = 1;

    ImCloud(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("/im/login", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) {
                JsonObject saler = server.salerByToken(request.str("token"));
                String userid = request.str("userid");
                if (saler == null || userid == null || !userid.equals(saler.get("salerId").getAsString())) {
                    return StubServer.fail("520016", "云通讯登录验证失败");
                }
                JsonObject values = new JsonObject();
                values.addProperty("connId", connect(userid));
                return StubServer.ok(values);
            }
        });
        server.route("/im/poll", new StubServer.Api() {
            @Override
            public JsonObject handle(StubServer.Request request) throws Exception {
                return poll(request.query.get("conn"), 1000);
            }
        });
    }

    /** 新连接；同一店员的旧连接被挤下线 */
    public synchronized String connect(String salerId) {
        String connId = UUID.randomUUID().toString();
        connections.put(connId, salerId);
        current.put(salerId, connId);
        notifyAll();
        return connId;
    }

    /** 给店员排队一条消息，返回消息id */
    public synchronized String push(String salerId, String from, String userData) {
        JsonObject msg = new JsonObject();
        String msgId = String.valueOf(nextMsgId++);
        msg.addProperty("msgId", msgId);
        msg.addProperty("from", from);
        msg.addProperty("to", salerId);
        msg.addProperty("type", "TXT");
        msg.addProperty("userData", userData);
        msg.addProperty("time", System.currentTimeMillis());
        List<JsonObject> queue = queues.get(salerId);
        if (queue == null) {
            queue = new ArrayList<>();
            queues.put(salerId, queue);
        }
        queue.add(msg);
        notifyAll();
        return msgId;
    }

    synchronized JsonObject poll(String connId, long waitMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMillis;
        JsonObject values = new JsonObject();
        JsonArray messages = new JsonArray();
        String salerId = connId == null ? null : connections.get(connId);
        while (salerId != null) {
            if (!connId.equals(current.get(salerId))) {
                values.addProperty("kicked", true);
                break;
            }
            List<JsonObject> queue = queues.get(salerId);
            if (queue != null && !queue.isEmpty()) {
                for (JsonObject msg : queue) {
                    messages.add(msg);
                }
                queue.clear();
                break;
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            wait(left);
        }
        if (salerId == null) {
            return StubServer.fail("520017", "连接不存在");
        }
        values.add("messages", messages);
        return StubServer.ok(values);
    }

    synchronized void closeAll() {
        connections.clear();
        current.clear();
        notifyAll();
    }
}
