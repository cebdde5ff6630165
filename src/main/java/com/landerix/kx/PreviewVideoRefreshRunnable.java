/*
 * Runnable that restores the filter list's checked index from filterIndex. If autoPlay is set, it
 * then starts the preview with true.
 */
package com.landerix.kx;

final class PreviewVideoRefreshRunnable implements Runnable {
	final PreviewVideoActivity activity;

	PreviewVideoRefreshRunnable(
			PreviewVideoActivity prevActivity) {
		this.activity = prevActivity;
	}

	@Override
	public void run() {
		activity.filterListView.setCheckedIndex(activity.filterIndex);
		if (activity.autoPlay) {
			activity.startPreview(true);
		}
	}
}
