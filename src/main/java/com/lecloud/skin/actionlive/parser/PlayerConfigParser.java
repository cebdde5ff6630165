/*
 * Only the data object is required. A missing watermarkPos becomes 0 and a missing watermarkUrl an
 * empty string, and UiHandler passes both straight to showWatermark.
 */
package com.lecloud.skin.actionlive.parser;

import com.lecloud.common.base.net.BaseRequest;
import com.lecloud.skin.actionlive.model.ActionLiveConfig;

import org.json.JSONObject;

/** {"code":0,"data":{"watermarkPos","watermarkUrl"}} */
public class PlayerConfigParser implements BaseRequest.DataParser {

    @Override
    public Object parse(String body) throws Exception {
        JSONObject data = new JSONObject(body).getJSONObject("data");
        return new ActionLiveConfig(data.optInt("watermarkPos"), data.optString("watermarkUrl"));
    }
}
