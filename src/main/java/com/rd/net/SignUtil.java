/*
 * Signs a string as the lowercase hex SHA-1 of its UTF-8 bytes, computed through HashUtil.
 */
package com.rd.net;

import com.rd.util.HashUtil;

public final class SignUtil {

    /**
     * 签名：SHA1 十六进制（小写）
     */
    public static String sign(String raw) {
        return HashUtil.digest("SHA-1", raw);
    }
}
