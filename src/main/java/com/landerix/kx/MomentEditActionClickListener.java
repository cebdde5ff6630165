/*
 * Click listener that forwards every click on its view to the owning MomentEditActivity's
 * onActionClick.
 */
package com.landerix.kx;

import android.view.View;

final class MomentEditActionClickListener implements View.OnClickListener {
	final MomentEditActivity activity;

	MomentEditActionClickListener(MomentEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.onActionClick();
	}
}
