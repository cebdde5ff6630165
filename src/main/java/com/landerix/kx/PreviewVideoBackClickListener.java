/*
 * Click listener that treats a click on its view as the back action of PreviewVideoActivity.
 */
package com.landerix.kx;

import android.view.View;

final class PreviewVideoBackClickListener implements View.OnClickListener {
	final PreviewVideoActivity activity;

	PreviewVideoBackClickListener(PreviewVideoActivity prevActivity) {
		this.activity = prevActivity;
	}

	@Override
	public void onClick(View view) {
		activity.onBackPressed();
	}
}
