/*
 * Closes the center's report dialog and does nothing else; informDialog must already exist.
 */
package com.lecloud.skin.actionlive;

import android.view.View;

/** 取消举报 */
class InformCancelListener implements View.OnClickListener {
    private final MultLivePlayCenter center;

    InformCancelListener(MultLivePlayCenter center) {
        this.center = center;
    }

    @Override
    public void onClick(View v) {
        center.informDialog.dismiss();
    }
}
