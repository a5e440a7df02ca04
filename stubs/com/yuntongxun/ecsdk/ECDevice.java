/*
 * 云通讯 SDK 的替身（真正的 SDK 不能从仓库获得）：只有应用调用的成员。
 * 初始化、登录云通讯（向服务端替身的 /im/login 换取连接），登录后后台线程轮询 /im/poll，
 * 把推送来的消息交给 OnChatReceiveListener，被同一账号的新连接挤下线时报告 SDK_KICKED_OFF。
 * 登录成功时账号、令牌和连接记在 ClientInfo（原生层上传文件时用），注销时清除。
 * 回调都在主线程。
 */
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.core.client.ClientInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ECDevice {

    public enum ECConnectState {
        CONNECTING, CONNECT_SUCCESS, CONNECT_FAILED
    }

    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    public interface OnECDeviceConnectListener {
        void onConnectState(ECConnectState state, ECError error);
    }

    private static Context sContext;
    private static Handler sHandler;
    private static OnECDeviceConnectListener sConnectListener;
    private static OnChatReceiveListener sChatListener;
    /** 当前连接；登录、注销或被挤下线时更换 */
    private static volatile Connection sConnection;

    public static void initial(Context context, final InitListener listener) {
        sContext = context.getApplicationContext();
        sHandler = new Handler(Looper.getMainLooper());
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized();
            }
        });
    }

    public static boolean isInitialized() {
        return sContext != null;
    }

    public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
        sConnectListener = listener;
    }

    public static void setOnChatReceiveListener(OnChatReceiveListener listener) {
        sChatListener = listener;
    }

    /** 登录云通讯，结果通过 OnECDeviceConnectListener 报告 */
    public static void login(ECInitParams params) {
        if (!isInitialized()) {
            throw new IllegalStateException("ECDevice not initialized");
        }
        Connection old = sConnection;
        if (old != null) {
            old.closed = true;
        }
        Connection connection = new Connection(params);
        sConnection = connection;
        report(connection, ECConnectState.CONNECTING, new ECError(SdkErrorCode.CONNECTTING));
        new Thread(connection, "ECDevice-connection").start();
    }

    public static void logout() {
        Connection old = sConnection;
        if (old != null) {
            old.closed = true;
        }
        sConnection = null;
        ClientInfo.setLoginInfo(null, null, null);
    }

    /** 注销并释放 SDK */
    public static void unInitial() {
        logout();
        sContext = null;
        sConnectListener = null;
        sChatListener = null;
    }

    private static void report(final Connection connection, final ECConnectState state, final ECError error) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sConnection == connection && sConnectListener != null) {
                    sConnectListener.onConnectState(state, error);
                }
            }
        });
    }

    private static void deliver(final Connection connection, final ECMessage message) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sConnection == connection && sChatListener != null) {
                    sChatListener.onReceivedMessage(message);
                }
            }
        });
    }

    /** 一次登录的连接：登录后一直轮询，直到关闭或被挤下线 */
    private static class Connection implements Runnable {
        final ECInitParams params;
        volatile boolean closed;

        Connection(ECInitParams params) {
            this.params = params;
        }

        @Override
        public void run() {
            String connId;
            try {
                JSONObject body = new JSONObject();
                body.put("userid", params.getUserid());
                body.put("token", params.getToken());
                JSONObject reply = request(params.getServer() + "login", body);
                if (!"0".equals(reply.optString("executeStatus"))) {
                    report(this, ECConnectState.CONNECT_FAILED, new ECError(reply.optInt("errorCode", SdkErrorCode.CONNECT_FAILED)));
                    return;
                }
                connId = reply.getJSONObject("values").getString("connId");
                if (!closed) {
                    ClientInfo.setLoginInfo(params.getUserid(), params.getToken(), connId);
                }
            } catch (Exception e) {
                report(this, ECConnectState.CONNECT_FAILED, new ECError(SdkErrorCode.CONNECT_FAILED));
                return;
            }
            report(this, ECConnectState.CONNECT_SUCCESS, new ECError(SdkErrorCode.REQUEST_SUCCESS));
            while (!closed) {
                try {
                    JSONObject reply = request(params.getServer() + "poll?conn=" + connId, null);
                    if (!"0".equals(reply.optString("executeStatus"))) {
                        return;
                    }
                    JSONObject values = reply.getJSONObject("values");
                    JSONArray messages = values.optJSONArray("messages");
                    for (int i = 0; messages != null && i < messages.length(); i++) {
                        deliver(this, ECMessage.fromJson(messages.getJSONObject(i)));
                    }
                    if (values.optBoolean("kicked")) {
                        closed = true;
                        report(this, ECConnectState.CONNECT_FAILED, new ECError(SdkErrorCode.SDK_KICKED_OFF));
                    }
                } catch (Exception e) {
                    // 网络中断，稍后重试
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {
                        return;
                    }
                }
            }
        }
    }

    static JSONObject request(String url, JSONObject body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(15000);
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            data.write(buf, 0, n);
        }
        in.close();
        return new JSONObject(data.toString("UTF-8"));
    }
}
