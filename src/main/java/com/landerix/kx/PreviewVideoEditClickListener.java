/*
 * Click listener that forwards every click on its view to the activity's onEditClick.
 */
package com.landerix.kx;

import android.view.View;

final class PreviewVideoEditClickListener implements View.OnClickListener {
	final PreviewVideoActivity activity;

	PreviewVideoEditClickListener(PreviewVideoActivity prevActivity) {
		this.activity = prevActivity;
	}

	@Override
	public void onClick(View view) {
		activity.onEditClick();
	}
}
