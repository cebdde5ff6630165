/*
 * Click listener that sets option 2 on the activity and then marks optionTwo as the checked option
 * view.
 */
package com.landerix.kx;

import android.view.View;

final class PreviewVideoOptionTwoClickListener implements View.OnClickListener {
	final PreviewVideoActivity activity;

	PreviewVideoOptionTwoClickListener(
			PreviewVideoActivity prevActivity) {
		this.activity = prevActivity;
	}

	@Override
	public void onClick(View view) {
		activity.setOption(2);
		activity.checkOption(activity.optionTwo);
	}
}
