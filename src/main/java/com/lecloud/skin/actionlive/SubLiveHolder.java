/*
 * Plain mutable record for one camera slot, filled and read directly by the center and its
 * listeners.
 */
package com.lecloud.skin.actionlive;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.guagua.player.BjnStreamingPlayer;

/** 一个机位缩略图 */
class SubLiveHolder {
    /**
     * Position in subLiveHolders, compared with the center's currentIndex.
     */
    int index;
    /**
     * Null when no preview is running; StreamingCallback clears it after a non-playing event.
     */
    BjnStreamingPlayer player;
    View rootView;
    FrameLayout container;
    TextView titleView;

    SubLiveHolder(MultLivePlayCenter center) {
    }
}
