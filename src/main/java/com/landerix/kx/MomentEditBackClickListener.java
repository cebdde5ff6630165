/*
 * Click listener that treats a click on its view as the system back action of MomentEditActivity.
 */
package com.landerix.kx;

import android.view.View;

final class MomentEditBackClickListener implements View.OnClickListener {
	final MomentEditActivity activity;

	MomentEditBackClickListener(MomentEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.onBackPressed();
	}
}
