/*
 * Callback that parses the response body and passes a JSON object to onSuccess. Parse errors, and
 * values that are not objects such as arrays, go to onFailure together with the raw text.
 */
package com.rd.http;

import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 把响应解析成 JSON 对象再回调；解析不了的响应交给 onFailure
 */
public class JsonCallback extends RequestCallback {

    public JsonCallback(Looper looper) {
        super(looper);
    }

    /**
     * nextValue may yield a JSONObject, JSONArray, String, number or boolean; subclasses can
     * override this to change parsing.
     */
    protected Object parseResponse(String response) throws JSONException {
        return new JSONTokener(response).nextValue();
    }

    /**
     * Forwards to the one-argument form, so a subclass that overrides either one receives the
     * object.
     */
    public void onSuccess(int status, JSONObject response) {
        onSuccess(response);
    }

    public void onSuccess(JSONObject response) {
    }

    @Override
    void handleSuccess(int status, String content) {
        Object result;
        try {
            result = parseResponse(content);
        } catch (JSONException e) {
            onFailure(e, content);
            return;
        }
        if (result instanceof JSONObject) {
            onSuccess(status, (JSONObject) result);
        } else {
            onFailure(new JSONException("Not a JSON object: " + content), content);
        }
    }
}
