/*
 * On popup dismissal, tells the activity about it and then refreshes its options, in that order.
 */
package com.landerix.kx;

import android.widget.PopupWindow;

final class PreviewVideoDismissListener implements PopupWindow.OnDismissListener {
	final PreviewVideoActivity activity;

	PreviewVideoDismissListener(PreviewVideoActivity prevActivity) {
		this.activity = prevActivity;
	}

	@Override
	public void onDismiss() {
		activity.onPopupDismiss();
		activity.refreshOptions();
	}
}
