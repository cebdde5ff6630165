/*
 * Watches one camera's preview player. When the player reports EVENT_PLAYING, its output is sized
 * to the preview surface's current width and height. On any other event the player is
 * force-stopped, its surface is removed from the container, and the holder's player is cleared, so
 * that slot has no preview.
 */
package com.lecloud.skin.actionlive;

import android.widget.FrameLayout;

import com.guagua.player.BjnStreamingPlayer;
import com.letv.player.BaseSurfaceView;

/** 机位预览：开播后按画面大小输出，出错时撤下预览 */
class StreamingCallback implements BjnStreamingPlayer.StreamingPlayerCallBack {
    private final BjnStreamingPlayer player;
    private final SubLiveHolder holder;
    private final FrameLayout container;
    private final BaseSurfaceView surfaceView;

    StreamingCallback(MultLivePlayCenter center, BjnStreamingPlayer player, SubLiveHolder holder,
                      FrameLayout container, BaseSurfaceView surfaceView) {
        this.player = player;
        this.holder = holder;
        this.container = container;
        this.surfaceView = surfaceView;
    }

    @Override
    public void onPlayerEvent(int event) {
        if (event == BjnStreamingPlayer.EVENT_PLAYING) {
            player.setViewSize(surfaceView.getWidth(), surfaceView.getHeight());
        } else {
            player.forceStop();
            container.removeView(surfaceView);
            holder.player = null;
        }
    }
}
