/*
 * A JSONObject parsed from a server response after one leading byte-order mark is stripped.
 */
package com.rd.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回的 JSON 对象
 */
public class JsonResponse extends JSONObject {

    public JsonResponse(String json) throws JSONException {
        super(normalize(json));
    }

    /**
     * 去掉响应开头的 BOM
     */
    public static String normalize(String response) {
        // Removes only a single leading U+FEFF; a null string is returned unchanged.
        return response != null && response.startsWith("\ufeff") ? response.substring(1) : response;
    }
}
