/*
 * Stores the parsed ActionInfo on the center, then posts ACTIVITY_INFO so UiHandler starts the
 * current camera on its own thread; a failed request is only logged and nothing plays.
 */
package com.lecloud.skin.actionlive;

import android.util.Log;

import com.lecloud.common.base.net.BaseRequest;
import com.lecloud.skin.actionlive.model.ActionInfo;

/** 活动信息到达后播放机位 */
class ActivityInfoCallback implements BaseRequest.Callback {
    private final MultLivePlayCenter center;

    ActivityInfoCallback(MultLivePlayCenter center) {
        this.center = center;
    }

    @Override
    public void onSuccess(Object result) {
        center.actionInfo = (ActionInfo) result;
        center.uiHandler.sendEmptyMessage(UiHandler.ACTIVITY_INFO);
    }

    @Override
    public void onError(String message) {
        Log.w(center.tag, "activity info: " + message);
    }
}
