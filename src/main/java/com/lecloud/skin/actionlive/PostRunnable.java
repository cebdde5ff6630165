/*
 * Copies isMultLive into showMultLiveEntry before calling showMultLiveViewBtn, so the button
 * method reads the updated flag.
 */
package com.lecloud.skin.actionlive;

/** 鉴权之后：按是否多机位显示机位入口 */
class PostRunnable implements Runnable {
    private final MultLivePlayCenter center;

    PostRunnable(MultLivePlayCenter center) {
        this.center = center;
    }

    @Override
    public void run() {
        center.showMultLiveEntry = center.isMultLive;
        center.showMultLiveViewBtn();
    }
}
