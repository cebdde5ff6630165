/*
 * Cycles the center's definition through mDefinitionSet and does nothing when the set is null or
 * empty.
 */
package com.lecloud.skin.actionlive;

import android.view.View;

/** 切换到下一个码率 */
class HdClickListener implements View.OnClickListener {
    private final MultLivePlayCenter center;

    HdClickListener(MultLivePlayCenter center) {
        this.center = center;
    }

    @Override
    public void onClick(View v) {
        String[] definitions = center.mDefinitionSet;
        if (definitions == null || definitions.length == 0) {
            return;
        }
        int next = 0;
        for (int i = 0; i < definitions.length; i++) {
            if (definitions[i].equals(center.mCurrentRateType)) {
                // Example: set {a,b,c} with current c wraps to a. A current type not in the set
                // also yields a, because next stays 0.
                next = (i + 1) % definitions.length;
            }
        }
        center.setDefinition(definitions[next]);
    }
}
