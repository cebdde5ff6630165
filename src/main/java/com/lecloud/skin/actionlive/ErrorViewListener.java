/*
 * Retry from the error notice: replays the center's currentRequest through playRequest with the
 * flag set to true.
 */
package com.lecloud.skin.actionlive;

import com.lecloud.skin.widget.NoticeListener;

/** 错误提示点击刷新：重发当前播放请求 */
class ErrorViewListener implements NoticeListener {
    private final MultLivePlayCenter center;

    ErrorViewListener(MultLivePlayCenter center) {
        this.center = center;
    }

    @Override
    public void onFlash() {
        center.playRequest(center.currentRequest, true);
    }
}
