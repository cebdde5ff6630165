/*
 * Receives playback time in milliseconds and writes whole seconds to whichever of the two seek-bar
 * layouts exist.
 */
package com.lecloud.skin.actionlive;

import android.widget.RelativeLayout;

import com.lecloud.skin.widget.LiveSeekBar;
import com.lecloud.skin.widget.PlayProgressListener;

/** 把当前时间同步到横竖屏两个进度条 */
class SeekBarListener implements PlayProgressListener {
    private final MultLivePlayCenter center;

    SeekBarListener(MultLivePlayCenter center) {
        this.center = center;
    }

    @Override
    public void onCurrentTime(long time) {
        RelativeLayout[] layouts = {center.fullSeekBarLayout, center.halfSeekBarLayout};
        for (RelativeLayout layout : layouts) {
            // Skips a missing layout, and a layout whose first child is not a LiveSeekBar. For
            // example, 61500 ms sets progress 61.
            if (layout != null && layout.getChildAt(0) instanceof LiveSeekBar) {
                ((LiveSeekBar) layout.getChildAt(0)).setProgress((int) (time / 1000));
            }
        }
    }
}
