/*
 * Bound to the looper of the thread that creates it, so it must be created on the main thread for
 * the view updates below to work. Each message reads data that a network callback stored on the
 * center (actionInfo, actionLiveConfig) or carried in arg1.
 */
package com.lecloud.skin.actionlive;

import android.os.Handler;
import android.os.Message;

/** 把网络回调的结果带回主线程 */
class UiHandler extends Handler {
    static final int ACTIVITY_INFO = 1;
    static final int PLAYER_CONFIG = 2;
    static final int ONLINE_COUNT = 3;

    private final MultLivePlayCenter center;

    UiHandler(MultLivePlayCenter center) {
        this.center = center;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ACTIVITY_INFO:
                // 播放当前机位（起初为第一个）
                if (center.actionInfo.getLiveNum() > center.currentIndex) {
                    center.playVideo(center.actionInfo.getLiveInfo(center.currentIndex).getLiveId(),
                            center.actionInfo.getActivityName(), true);
                }
                break;
            case PLAYER_CONFIG:
                center.showWatermark(center.actionLiveConfig.getWatermarkPos(), center.actionLiveConfig.getWatermarkUrl());
                break;
            case ONLINE_COUNT:
                // arg1 is the count that OnlineCountCallback sent, and both labels get the same
                // text.
                center.peopleCountText.setText(msg.arg1 + "人在线");
                center.verticalPeopleCountText.setText(msg.arg1 + "人在线");
                break;
        }
    }
}
