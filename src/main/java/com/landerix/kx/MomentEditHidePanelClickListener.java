/*
 * Click listener that hides the activity's panelView by setting it GONE, so the panel stops taking
 * layout space as well.
 */
package com.landerix.kx;

import android.view.View;

/**
 * Any running animation is cleared before hiding.
 */
final class MomentEditHidePanelClickListener implements View.OnClickListener {
	final MomentEditActivity activity;

	MomentEditHidePanelClickListener(MomentEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.panelView.clearAnimation();
		activity.panelView.setVisibility(View.GONE);
	}
}
