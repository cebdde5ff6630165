/*
 * Click listener that asks the activity to insert a new item at index 0, the top of the list.
 */
package com.landerix.kx;

import android.view.View;

final class MomentEditTopClickListener implements View.OnClickListener {
	final MomentEditActivity activity;

	MomentEditTopClickListener(MomentEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.addItemAt(0);
	}
}
