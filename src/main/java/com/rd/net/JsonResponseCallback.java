/*
 * JsonCallback bound to the main Looper that turns a response into a parsed JSON object or array
 * when the trimmed, normalized text starts with '{' or '['.
 */
package com.rd.net;

import android.os.Looper;

import com.rd.http.JsonCallback;

import org.json.JSONException;
import org.json.JSONTokener;

public class JsonResponseCallback extends JsonCallback {
    public JsonResponseCallback() {
        super(Looper.getMainLooper());
    }

    @Override
    protected Object parseResponse(String response) throws JSONException {
        response = response.trim();
        response = JsonResponse.normalize(response);
        Object result = null;
        if (response.startsWith("{")) {
            // JSONObject
            result = new JSONTokener(response).nextValue();
        } else if (response.startsWith("[")) {
            // JSONArray
            result = new JSONTokener(response).nextValue();
        }
        // Any other text, including an empty body, is returned as that string; malformed JSON
        // throws JSONException to the caller.
        return null == result ? response : result;
    }
}
