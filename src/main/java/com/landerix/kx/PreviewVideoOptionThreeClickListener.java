/*
 * Click listener that sets option 3 on the activity and then marks optionThree as the checked
 * option view.
 */
package com.landerix.kx;

import android.view.View;

final class PreviewVideoOptionThreeClickListener implements View.OnClickListener {
	final PreviewVideoActivity activity;

	PreviewVideoOptionThreeClickListener(
			PreviewVideoActivity prevActivity) {
		this.activity = prevActivity;
	}

	@Override
	public void onClick(View view) {
		activity.setOption(3);
		activity.checkOption(activity.optionThree);
	}
}
