package com.landerix.kx;

import android.view.View;

/**
 * Adds an item at index getCount(), the end of the list.
 */
final class MomentEditScrollToEndClickListener implements View.OnClickListener {
	final MomentEditActivity activity;

	MomentEditScrollToEndClickListener(MomentEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.addItemAt(activity.adapter.getCount());
		// The count is read again after the insert. If addItemAt grew 3 items to 4, this selects
		// index 3, the new row.
		activity.listView.setSelection(activity
				.adapter.getCount() - 1);
	}
}
