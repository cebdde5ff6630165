/*
 * Returns the count as a boxed Integer, which OnlineCountCallback casts back; a missing data
 * object or count throws.
 */
package com.lecloud.skin.actionlive.parser;

import com.lecloud.common.base.net.BaseRequest;

import org.json.JSONObject;

/** {"code":0,"data":{"count"}}，得到在线人数 */
public class OnlineCountParser implements BaseRequest.DataParser {

    @Override
    public Object parse(String body) throws Exception {
        return new JSONObject(body).getJSONObject("data").getInt("count");
    }
}
