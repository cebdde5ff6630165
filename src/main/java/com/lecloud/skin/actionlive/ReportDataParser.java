/*
 * Succeeds only when code is 0 and returns the whole JSON object. Any other code throws with the
 * message field, or an empty string, as text; a missing code throws JSONException.
 */
package com.lecloud.skin.actionlive;

import com.lecloud.common.base.net.BaseRequest;

import org.json.JSONObject;

/** 上报结果：{"code":0} 为成功 */
class ReportDataParser implements BaseRequest.DataParser {

    ReportDataParser(MultLivePlayCenter center) {
    }

    @Override
    public Object parse(String body) throws Exception {
        JSONObject json = new JSONObject(body);
        if (json.getInt("code") != 0) {
            throw new Exception(json.optString("message"));
        }
        return json;
    }
}
