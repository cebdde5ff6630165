/*
 * Hex-encodes message digests of a string's UTF-8 bytes. hash gives uppercase MD5, and digest
 * gives lowercase output for any algorithm name that MessageDigest supports.
 */
package com.rd.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {

    /**
     * MD5 十六进制（大写）
     */
    public static String hash(String text) {
        return digest("MD5", text).toUpperCase();
    }

    /**
     * 摘要的十六进制（小写）
     */
    public static String digest(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff maps a negative byte into 0 to 255, and %02x pads to two digits; for
                // example, byte -1 gives "ff" and 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name surfaces as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
