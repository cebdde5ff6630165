/*
 * Click listener that sets option 1 on the activity and then marks optionOne as the checked option
 * view.
 */
package com.landerix.kx;

import android.view.View;

final class PreviewVideoOptionOneClickListener implements View.OnClickListener {
	final PreviewVideoActivity activity;

	PreviewVideoOptionOneClickListener(
			PreviewVideoActivity prevActivity) {
		this.activity = prevActivity;
	}

	@Override
	public void onClick(View view) {
		activity.setOption(1);
		activity.checkOption(activity.optionOne);
	}
}
