package com.landerix.kx;

import android.view.View;

/**
 * Moves on to the next step. Pending edit-panel values are confirmed first when the edit tab is
 * checked.
 */
final class PreviewVideoNextClickListener implements View.OnClickListener {
	final PreviewVideoActivity activity;

	PreviewVideoNextClickListener(PreviewVideoActivity prevActivity) {
		this.activity = prevActivity;
	}

	@Override
	public void onClick(View view) {
		if (activity.editTab.isChecked()) {
			activity.editPanel.confirm();
		}
		activity.onNextClick();
	}
}
