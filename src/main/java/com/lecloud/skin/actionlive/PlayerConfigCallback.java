/*
 * Stores the parsed ActionLiveConfig on the center, then asks UiHandler to show the watermark on
 * its thread; a failure is only logged.
 */
package com.lecloud.skin.actionlive;

import android.util.Log;

import com.lecloud.common.base.net.BaseRequest;
import com.lecloud.skin.actionlive.model.ActionLiveConfig;

/** 播放器配置到达后显示水印 */
class PlayerConfigCallback implements BaseRequest.Callback {
    private final MultLivePlayCenter center;

    PlayerConfigCallback(MultLivePlayCenter center) {
        this.center = center;
    }

    @Override
    public void onSuccess(Object result) {
        // Assigned before the message is sent, because the handler reads the config from the
        // center.
        center.actionLiveConfig = (ActionLiveConfig) result;
        center.uiHandler.sendEmptyMessage(UiHandler.PLAYER_CONFIG);
    }

    @Override
    public void onError(String message) {
        Log.w(center.tag, "player config: " + message);
    }
}
