/*
 * Delegates to the center's showInformDialog, which opens the report dialog that the cancel and
 * confirm listeners close.
 */
package com.lecloud.skin.actionlive;

import android.view.View;

/** 打开举报对话框 */
class InformClickListener implements View.OnClickListener {
    private final MultLivePlayCenter center;

    InformClickListener(MultLivePlayCenter center) {
        this.center = center;
    }

    @Override
    public void onClick(View v) {
        center.showInformDialog();
    }
}
