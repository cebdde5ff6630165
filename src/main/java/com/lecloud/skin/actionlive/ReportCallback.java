/*
 * Handles the result of the watch report that reportActivity sends. Success and failure are both
 * only logged under the center's tag, so a failed report changes nothing on screen.
 */
package com.lecloud.skin.actionlive;

import android.util.Log;

import com.lecloud.common.base.net.BaseRequest;

/** 上报观看的结果只记日志 */
class ReportCallback implements BaseRequest.Callback {
    private final MultLivePlayCenter center;

    ReportCallback(MultLivePlayCenter center) {
        this.center = center;
    }

    @Override
    public void onSuccess(Object result) {
        Log.d(center.tag, "reportActivity ok");
    }

    @Override
    public void onError(String message) {
        Log.w(center.tag, "reportActivity: " + message);
    }
}
