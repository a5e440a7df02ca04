/*
 * 云通讯 SDK 替身：原生库的 Java 接口。这里没有 .so，是普通 Java，回复都由输入算出：
 * - 发送消息：记入本账号的消息记录，每条一个版本号（从 1 起），回复 msgId；
 * - 同步消息：按请求的版本号从消息记录取消息，回复（在主线程）交给登记的 SyncCallback，
 *   有不存在的版本号（如 0）时回复 580005（版本号无效）；
 * - 上传文件：HTTP POST 到给出的地址（请求头带账号、令牌、文件名、序号），回复文件地址；下载文件：从地址存到本地；
 * - AMR 编码：按 AMR-NB 的帧格式，每 160 个 16 位采样（320 字节）一帧：帧头 + 按模式定长的数据
 *   （帧内各段采样平均值的高 8 位），不是真正的语音编码。
 * 回复是 json 文本：statusCode（200 成功）、msgId、url，见 SendResult。
 */
package com.yuntongxun.ecsdk.core.jni;

import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.SdkErrorCode;
import com.yuntongxun.ecsdk.core.client.ClientInfo;
import com.yuntongxun.ecsdk.core.offlinesync.SyncCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class NativeInterface {
    /** 参数错误 */
    public static final int ERROR_PARAMS = 171130;
    /** 网络或服务端错误 */
    public static final int ERROR_NETWORK = 171131;
    /** 同步的版本号无效 */
    public static final int ERROR_INVALID_VERSION = 580005;

    /** AMR-NB 各模式（0-7）一帧的字节数，含 1 字节帧头 */
    private static final int[] AMR_FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32};
    private static final int PCM_FRAME_SAMPLES = 160;

    /** 本账号的消息记录，下标 + 1 为版本号 */
    private static final List<JSONObject> messages = new ArrayList<JSONObject>();
    /** 同步回复的接收者 */
    private static SyncCallback syncCallback;
    /** AMR 编码器：null 未创建，false 已创建，true 已初始化 */
    private static Boolean amrEncoder;

    public static synchronized void setSyncCallback(SyncCallback callback) {
        syncCallback = callback;
    }

    public static synchronized String sendMessage(int type, String receiver, String text, String userData,
            String extra) {
        if (receiver == null || receiver.length() == 0 || type <= 0 || type >= ECMessage.Type.values().length) {
            return response(ERROR_PARAMS, null, null);
        }
        try {
            JSONObject msg = new JSONObject();
            msg.put("version", messages.size() + 1);
            msg.put("msgId", UUID.randomUUID().toString());
            msg.put("from", ClientInfo.getAccountSid());
            msg.put("to", receiver);
            msg.put("type", ECMessage.Type.values()[type].name());
            msg.put("text", text);
            msg.put("userData", userData);
            msg.put("time", System.currentTimeMillis());
            messages.add(msg);
            return response(SdkErrorCode.REQUEST_SUCCESS, msg.getString("msgId"), null);
        } catch (JSONException e) {
            return response(ERROR_PARAMS, null, null);
        }
    }

    /** 请求逗号分隔的版本号；请求发出返回 0，回复稍后在主线程交给 SyncCallback */
    public static synchronized int syncMessage(String versions) {
        final SyncCallback callback = syncCallback;
        if (callback == null || versions == null || versions.length() == 0) {
            return -1;
        }
        final JSONArray reply = new JSONArray();
        int code = SdkErrorCode.REQUEST_SUCCESS;
        for (String s : versions.split(",")) {
            int version;
            try {
                version = Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                version = 0;
            }
            if (version <= 0 || version > messages.size()) {
                code = ERROR_INVALID_VERSION;
                break;
            }
            reply.put(messages.get(version - 1));
        }
        final int errorCode = code;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSyncMessageCallback(errorCode, errorCode == SdkErrorCode.REQUEST_SUCCESS ? reply.toString() : "");
            }
        });
        return 0;
    }

    public static String uploadFile(String tmp, String url, String sid, String token, String path, String callback,
            String userData, int accountType, int flag, int index, String linkId) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || url == null || url.length() == 0) {
            return response(ERROR_PARAMS, null, null);
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("sid", sid == null ? "" : sid);
            conn.setRequestProperty("token", token == null ? "" : token);
            conn.setRequestProperty("fileName", URLEncoder.encode(file.getName(), "UTF-8"));
            conn.setRequestProperty("index", String.valueOf(index));
            OutputStream out = conn.getOutputStream();
            out.write(readAll(new FileInputStream(file)));
            out.close();
            JSONObject reply = new JSONObject(new String(readAll(conn.getInputStream()), "UTF-8"));
            if (!"0".equals(reply.optString("executeStatus"))) {
                return response(ERROR_NETWORK, null, null);
            }
            return response(SdkErrorCode.REQUEST_SUCCESS, null, reply.getJSONObject("values").getString("url"));
        } catch (Exception e) {
            return response(ERROR_NETWORK, null, null);
        }
    }

    public static String downloadFile(String url, String localPath, String fileName, int flag, int accountType) {
        if (url == null || localPath == null || fileName == null || fileName.length() == 0) {
            return response(ERROR_PARAMS, null, null);
        }
        try {
            byte[] data = readAll(new URL(url).openStream());
            File dir = new File(localPath);
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            out.write(data);
            out.close();
            return response(SdkErrorCode.REQUEST_SUCCESS, null, null);
        } catch (Exception e) {
            return response(ERROR_NETWORK, null, null);
        }
    }

    public static synchronized int AmrNBCreateEnc() {
        amrEncoder = Boolean.FALSE;
        return 0;
    }

    public static synchronized int AmrNBEncoderInit(int dtx) {
        if (amrEncoder == null) {
            return -1;
        }
        amrEncoder = Boolean.TRUE;
        return 0;
    }

    /** 编码 inSize 字节的 16 位 PCM（小端），返回写入 out 的字节数，出错为 -1 */
    public static synchronized int AmrNBEncode(byte[] in, int inSize, byte[] out, int mode) {
        if (!Boolean.TRUE.equals(amrEncoder) || in == null || mode < 0 || mode >= AMR_FRAME_SIZES.length) {
            return -1;
        }
        int frames = Math.min(inSize, in.length) / (PCM_FRAME_SAMPLES * 2);
        int frameSize = AMR_FRAME_SIZES[mode];
        if (out == null || out.length < frames * frameSize) {
            return -1;
        }
        int payload = frameSize - 1;
        for (int f = 0; f < frames; f++) {
            int o = f * frameSize;
            // 帧头：模式和质量位
            out[o] = (byte) (mode << 3 | 0x04);
            for (int j = 0; j < payload; j++) {
                int from = j * PCM_FRAME_SAMPLES / payload;
                int to = (j + 1) * PCM_FRAME_SAMPLES / payload;
                long sum = 0;
                for (int s = from; s < to; s++) {
                    int p = (f * PCM_FRAME_SAMPLES + s) * 2;
                    sum += (short) ((in[p] & 0xff) | (in[p + 1] << 8));
                }
                out[o + 1 + j] = (byte) ((sum / (to - from)) >> 8);
            }
        }
        return frames * frameSize;
    }

    private static String response(int statusCode, String msgId, String url) {
        try {
            JSONObject json = new JSONObject();
            json.put("statusCode", statusCode);
            json.put("msgId", msgId);
            json.put("url", url);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            data.write(buf, 0, n);
        }
        in.close();
        return data.toByteArray();
    }
}
