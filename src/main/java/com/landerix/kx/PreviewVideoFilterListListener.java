/*
 * Reacts to filter list checks on behalf of PreviewVideoActivity.
 */
package com.landerix.kx;

import com.landerix.kx.ui.HorizontalListView;

final class PreviewVideoFilterListListener implements HorizontalListView.OnCheckListener {
	final PreviewVideoActivity activity;

	PreviewVideoFilterListListener(final PreviewVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onChecked(final int position, final boolean isForce) {
		// Only forced checks select a filter and log the list's checked index.
		if (isForce) {
			activity.selectFilter(position);
			activity.logEvent("选择滤镜", activity.filterListView.getCheckedIndex());
		}
	}

	@Override
	public final boolean onPrepareCheck(final boolean checked) {
		// Pauses the preview before a check. It returns true only when pausing threw, and false
		// otherwise, including when checked is false.
		if (checked) {
			try {
				activity.pausePreview();
			} catch (final Exception e) {
				e.printStackTrace();
				return true;
			}
		}
		return false;
	}
}
