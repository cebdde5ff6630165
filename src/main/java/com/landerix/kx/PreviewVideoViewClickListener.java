/*
 * Click listener that passes the clicked view to the activity's onViewClick, so one instance can
 * serve several views.
 */
package com.landerix.kx;

import android.view.View;

final class PreviewVideoViewClickListener implements View.OnClickListener {
	final PreviewVideoActivity activity;

	PreviewVideoViewClickListener(PreviewVideoActivity prevActivity) {
		this.activity = prevActivity;
	}

	@Override
	public void onClick(View v) {
		activity.onViewClick(v);
	}
}
