/*
 * Click listener that forwards every click on its view to the activity's onTrimClick.
 */
package com.landerix.kx;

import android.view.View;

final class PreviewVideoTrimClickListener implements View.OnClickListener {
	final PreviewVideoActivity activity;

	PreviewVideoTrimClickListener(PreviewVideoActivity prevActivity) {
		this.activity = prevActivity;
	}

	@Override
	public void onClick(View view) {
		activity.onTrimClick();
	}
}
