/*
 * Each run requests the online count and sends a watch report, on the Timer's background thread
 * rather than the UI thread.
 */
package com.lecloud.skin.actionlive;

import java.util.TimerTask;

/** 定时刷新在线人数并上报观看 */
class RefreshTimerTask extends TimerTask {
    private final MultLivePlayCenter center;

    RefreshTimerTask(MultLivePlayCenter center) {
        this.center = center;
    }

    @Override
    public void run() {
        center.requestOnlineCount();
        center.reportActivity();
    }
}
