/*
 * Click listener that calls the activity's switchPanel with false on every click.
 */
package com.landerix.kx;

import android.view.View;

final class PreviewVideoToggleClickListener implements View.OnClickListener {
	final PreviewVideoActivity activity;

	PreviewVideoToggleClickListener(PreviewVideoActivity prevActivity) {
		this.activity = prevActivity;
	}

	@Override
	public void onClick(View view) {
		activity.switchPanel(false);
	}
}
