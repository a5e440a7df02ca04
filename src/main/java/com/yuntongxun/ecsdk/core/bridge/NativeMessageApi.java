/*
 * Static bridge from Java to NativeInterface for AMR encoding, text sending and file transfer.
 * Send and transfer methods read any client state they need from ClientInfo (account sid, auth
 * token, link id) and call the native function. They then log the raw response and turn it into a
 * SendResult with SendResult.parse. Upload methods go through uploadFile, which adds the link id
 * and shifts the caller's index before the native call. buildSessionId and generateToken derive
 * identifiers from the link id or the current time.
 */
package com.yuntongxun.ecsdk.core.bridge;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.SendResult;
import com.yuntongxun.ecsdk.core.client.ClientInfo;
import com.yuntongxun.ecsdk.core.jni.NativeInterface;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.platformtools.Digest;
import com.yuntongxun.ecsdk.platformtools.PlatformStrings;

public class NativeMessageApi {

    private static final String TAG = Logger.tagOf(NativeMessageApi.class);

    /**
     * Integer codes 1 to 4; uploadMsgFile passes MODE_2 as its upload index.
     */
    public final static class EncodeMode {

        public static final int MODE_1 = 1;
        public static final int MODE_2 = 2;
        public static final int MODE_3 = 3;
        public static final int MODE_4 = 4;

        private final static int[] ALL_MODES = new int[] {
                MODE_1, MODE_2, MODE_3, MODE_4
        };

        protected EncodeMode() {
        }
    }

    public static int amrNBEncode(byte[] in, int inSize, byte[] out) {
        // Returns the native result length, which the log shows next to the output buffer's
        // capacity (0 when out is null).
        int len = NativeInterface.AmrNBEncode(in, inSize, out, 0);
        Logger.info(TAG, "[AmrNBEncode] inputlen: " + inSize + " , outLen:" + (out != null ? out.length : 0)
                + " , relLen:" + len);
        return len;
    }

    public static SendResult sendTextMessage(String msgId, String text, String userData) {
        // The type is sent as the TXT enum ordinal, so reordering the ECMessage.Type constants
        // changes the value the native side receives.
        String response = NativeInterface.sendMessage(ECMessage.Type.TXT.ordinal(), msgId, text, userData,
                "");
        Logger.debug(TAG, "[sendTextMessage] msgType: " + ECMessage.Type.TXT.name() + ", to:" + msgId + " ,message:"
                + text + " ,userdata:" + userData);
        return SendResult.parse(response);
    }

    public static SendResult downloadFile(String url, String localpath, String filename, int accountType) {
        String response = NativeInterface.downloadFile(url, localpath, filename, 0, accountType);
        Logger.debug(TAG, "[downFileRequest] " + response + " , pathName:" + filename);
        return SendResult.parse(response);
    }

    public static SendResult uploadMsgFile(String url, String pathname, String callback, String userData,
            int accountType) {
        String accountSid = ClientInfo.getAccountSid();
        String accountToken = ClientInfo.getAuthToken();
        // Every string goes through PlatformStrings.nullAsEmpty before the native call; the index
        // is fixed at MODE_2, which uploadFile turns into 1.
        String response = uploadFile(PlatformStrings.nullAsEmpty(""), PlatformStrings.nullAsEmpty(url),
                PlatformStrings.nullAsEmpty(accountSid), PlatformStrings.nullAsEmpty(accountToken),
                PlatformStrings.nullAsEmpty(pathname), PlatformStrings.nullAsEmpty(callback),
                PlatformStrings.nullAsEmpty(userData), accountType, EncodeMode.MODE_2);
        Logger.debug(TAG, "[upLoadMsgFile] " + response + " , pathName:" + pathname);
        return SendResult.parse(response);
    }

    public static SendResult uploadMsgFileWithCount(String url, String pathname, String callback, String userData,
            int accountType, int index) {
        String accountSid = ClientInfo.getAccountSid();
        String accountToken = ClientInfo.getAuthToken();
        // Unlike uploadMsgFile, the arguments go through unchanged and the caller's index is used,
        // so index 1 reaches the native side as 0.
        String response = uploadFile("", url, accountSid, accountToken, pathname, callback, userData, accountType, index);
        Logger.debug(TAG, "[upLoadMsgFile] " + response + " , pathName:" + pathname);

        return SendResult.parse(response);
    }

    public static String buildSessionId(int encodeMode) {

        String prefix = ClientInfo.getLinkId();
        // Example: link id "abc" and mode 3 give "abc|3"; with no link id the result is instead a
        // time-based digest of "3".
        if (!PlatformStrings.isEmpty(prefix)) {
            prefix += "|" + encodeMode;
        } else {
            prefix = generateToken(String.valueOf(encodeMode));
        }
        return prefix;
    }

    public static String generateToken(String prefix) {
        // The digest input is the current millisecond time followed by prefix, for example millis
        // 1234 and prefix "x" digest "1234x". Two calls in the same millisecond with the same
        // prefix give the same token.
        return Digest.digest((System.currentTimeMillis() + prefix).getBytes());
    }

    // the native side expects a zero-based index
    private static String uploadFile(String tmp, String url, String sid, String token, String pathname, String callback, String userData, int type, int index) {
        String linkId = ClientInfo.getLinkId();
        Logger.debug(TAG, "link id %s",linkId);
        return NativeInterface.uploadFile(tmp, url, sid, token, pathname, callback, userData, type, 0, index - 1, linkId);
    }

    public static void initAmrEncoder() {
        // The encoder is created before it is initialised; both native return codes are only
        // logged.
        int retCreate = NativeInterface.AmrNBCreateEnc();
        int retInit = NativeInterface.AmrNBEncoderInit(0);
        Logger.info(TAG, "[initIMNative] retCreate: " + retCreate + " , retInit:" + retInit);
    }
}
