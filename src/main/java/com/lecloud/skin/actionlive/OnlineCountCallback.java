/*
 * Sends the parsed count to UiHandler as the message's arg1, so the labels are updated on the
 * handler's thread; errors are only logged.
 */
package com.lecloud.skin.actionlive;

import android.util.Log;

import com.lecloud.common.base.net.BaseRequest;

/** 在线人数到达后显示 */
class OnlineCountCallback implements BaseRequest.Callback {
    private final MultLivePlayCenter center;

    OnlineCountCallback(MultLivePlayCenter center) {
        this.center = center;
    }

    @Override
    public void onSuccess(Object result) {
        center.uiHandler.obtainMessage(UiHandler.ONLINE_COUNT, (Integer) result, 0).sendToTarget();
    }

    @Override
    public void onError(String message) {
        Log.w(center.tag, "online count: " + message);
    }
}
