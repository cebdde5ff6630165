/*
 * Commits the preview. Pending edit-panel values are confirmed first, but only while the edit tab
 * is checked.
 */
package com.landerix.kx;

import android.view.View;

final class PreviewVideoCommitClickListener implements View.OnClickListener {
    final PreviewVideoActivity activity;

    PreviewVideoCommitClickListener(PreviewVideoActivity prevActivity) {
    	this.activity = prevActivity;
    }

    @Override
    public void onClick(View view) {
        if (activity.editTab.isChecked()) {
            activity.editPanel.confirm();
        }
        activity.pausePreview();
        // committing is raised before commit() runs, and committed is set only after it returns.
        // If commit throws, committed keeps its old value.
        activity.committing = true;
        activity.commit();
        activity.committed = true;
    }
}
