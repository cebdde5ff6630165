/*
 * A missing data object, lives array or liveId throws JSONException and fails the parse. A missing
 * activityName, ark or previewStreamPlayUrl falls back to an empty string.
 */
package com.lecloud.skin.actionlive.parser;

import com.lecloud.common.base.net.BaseRequest;
import com.lecloud.skin.actionlive.model.ActionInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** {"code":0,"data":{"activityName","ark","lives":[{"liveId","previewStreamPlayUrl"}]}} */
public class ActivityInfoParser implements BaseRequest.DataParser {

    @Override
    public Object parse(String body) throws Exception {
        JSONObject data = new JSONObject(body).getJSONObject("data");
        JSONArray lives = data.getJSONArray("lives");
        List<ActionInfo.LiveInfo> liveInfos = new ArrayList<ActionInfo.LiveInfo>();
        // Array position i becomes camera index i in the resulting ActionInfo.
        for (int i = 0; i < lives.length(); i++) {
            JSONObject live = lives.getJSONObject(i);
            liveInfos.add(new ActionInfo.LiveInfo(live.getString("liveId"), live.optString("previewStreamPlayUrl")));
        }
        return new ActionInfo(data.optString("activityName"), data.optString("ark"), liveInfos);
    }
}
