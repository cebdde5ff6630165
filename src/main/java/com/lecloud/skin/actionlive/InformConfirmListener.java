/*
 * Closes the center's report dialog, then shows a short toast on the clicked view's context
 * confirming the report.
 */
package com.lecloud.skin.actionlive;

import android.view.View;
import android.widget.Toast;

/** 确认举报 */
class InformConfirmListener implements View.OnClickListener {
    private final MultLivePlayCenter center;

    InformConfirmListener(MultLivePlayCenter center) {
        this.center = center;
    }

    @Override
    public void onClick(View v) {
        center.informDialog.dismiss();
        Toast.makeText(v.getContext(), "举报成功", Toast.LENGTH_SHORT).show();
    }
}
