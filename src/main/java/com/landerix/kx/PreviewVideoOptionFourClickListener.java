/*
 * Click listener that sets option 4 on the activity and then marks optionFour as the checked
 * option view.
 */
package com.landerix.kx;

import android.view.View;

final class PreviewVideoOptionFourClickListener implements View.OnClickListener {
	final PreviewVideoActivity activity;

	PreviewVideoOptionFourClickListener(
			PreviewVideoActivity prevActivity) {
		this.activity = prevActivity;
	}

	@Override
	public void onClick(View view) {
		activity.setOption(4);
		activity.checkOption(activity.optionFour);
	}
}
