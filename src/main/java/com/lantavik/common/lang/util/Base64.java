/*
 * Decodes Base64 by shifting each alphabet character's 6 bits into a small buffer and emitting a
 * byte whenever 8 or more bits are waiting.
 */
package com.lantavik.common.lang.util;

/**
 * Base64编码（RFC 4648标准字母表）
 */
public class Base64 {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * 解码：忽略换行等不在字母表里的字符，可以没有末尾的'='，遇到'='结束；不返回null
     */
    public static byte[] decode(byte[] data) {
        if (data == null) {
            return new byte[0];
        }
        // Worst-case size, since 4 input characters give at most 3 bytes; skipped characters only
        // leave the tail unused.
        byte[] out = new byte[data.length * 3 / 4];
        int length = 0;
        int bits = 0;
        int count = 0;
        for (byte b : data) {
            if (b == '=') {
                break;
            }
            int value = ALPHABET.indexOf(b);
            if (value < 0) {
                continue;
            }
            bits = ((bits << 6) | value) & 0xffff;
            count += 6;
            if (count >= 8) {
                count -= 8;
                // Example: T is 19 and Q is 16; after Q the buffer holds 12 bits, count drops to
                // 4, and the top 8 bits 01001101 become byte 77, while the 4 leftover bits are
                // dropped.
                out[length++] = (byte) (bits >> count);
            }
        }
        byte[] result = new byte[length];
        System.arraycopy(out, 0, result, 0, length);
        return result;
    }
}
