/*
 * Flips the center's lockScreen flag and mirrors the new value in the lock icon's selected state.
 */
package com.lecloud.skin.actionlive;

import android.view.View;

/** 锁屏开关 */
class LockClickListener implements View.OnClickListener {
    private final MultLivePlayCenter center;

    LockClickListener(MultLivePlayCenter center) {
        this.center = center;
    }

    @Override
    public void onClick(View v) {
        center.lockScreen = !center.lockScreen;
        center.lockImageView.setSelected(center.lockScreen);
    }
}
