/*
 * Runnable that starts the activity's preview by calling startPreview(true) each time it runs.
 */
package com.landerix.kx;

final class PreviewVideoReloadRunnable implements Runnable {
	final PreviewVideoActivity activity;

	PreviewVideoReloadRunnable(PreviewVideoActivity prevActivity) {
		this.activity = prevActivity;
	}

	@Override
	public void run() {
		activity.startPreview(true);
	}
}
