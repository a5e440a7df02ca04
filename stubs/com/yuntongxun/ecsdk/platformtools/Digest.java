/*
 * 云通讯 SDK 替身：摘要工具，MD5 的 32 位小写十六进制。
 */
package com.yuntongxun.ecsdk.platformtools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {

    public static String digest(byte[] data) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
