/*
 * Forwards clicks on the multi-camera button to the center's toggleSubMultLiveView, which shows or
 * hides the camera list.
 */
package com.lecloud.skin.actionlive;

import android.view.View;

/** 展开或收起机位列表 */
class MultLiveButtonListener implements View.OnClickListener {
    private final MultLivePlayCenter center;

    MultLiveButtonListener(MultLivePlayCenter center) {
        this.center = center;
    }

    @Override
    public void onClick(View v) {
        center.toggleSubMultLiveView();
    }
}
