/*
 * Handles taps on camera thumbnails by matching the clicked view against each holder's rootView.
 */
package com.lecloud.skin.actionlive;

import android.view.View;

/** 切换机位：高亮所选机位，停止当前播放，停止完成后 stopFinish 播放所选机位 */
class SubLiveClickListener implements View.OnClickListener {
    private final MultLivePlayCenter center;

    SubLiveClickListener(MultLivePlayCenter center) {
        this.center = center;
    }

    @Override
    public void onClick(View v) {
        for (SubLiveHolder holder : center.subLiveHolders) {
            // A tap on the camera that is already current does nothing. pendingPlay is set before
            // stopVideo, so it is already true when the STOP event reaches stopFinish.
            if (holder.rootView == v && holder.index != center.currentIndex) {
                center.setSubLiveSelected(center.subLiveHolders.get(center.currentIndex), false);
                center.setSubLiveSelected(holder, true);
                center.currentIndex = holder.index;
                center.pendingPlay = true;
                center.stopVideo();
                return;
            }
        }
    }
}
