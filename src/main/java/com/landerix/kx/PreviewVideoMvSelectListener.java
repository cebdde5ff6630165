package com.landerix.kx;

import android.content.Intent;

import com.rd.activity.WebMvActivity;
import com.landerix.kx.model.MvItem;

/**
 * Handles MV list events from MvListAdapter. Each of its three events pauses or stops the
 * activity's preview before it acts.
 */
final class PreviewVideoMvSelectListener implements MvListAdapter.MvSelectListener {
	final PreviewVideoActivity activity;

	PreviewVideoMvSelectListener(PreviewVideoActivity prevActivity) {
		this.activity = prevActivity;
	}

	@Override
	public void onBeforeSelect() {
		activity.pausePreview();
	}

	@Override
	public void onMvSelected(int position, MvItem mvItem) {
		// The chosen position is stored before any teardown.
		activity.mvIndex = position;

		// The editor and preview are fully stopped and reset before the new MV is applied. This
		// way the old MV's state is gone first.
		activity.mediaEditor.stop();
		activity.stopPreview();
		activity.resetPreview();

		activity.mediaEditor.reset();

		// A null item means no MV, so the current one is removed.
		if (mvItem != null) {
			activity.applyMv(mvItem);
		} else {
			activity.removeMv();
		}
	}

	@Override
	public void onMoreMvClick(int position) {
		activity.mvIndex = position;
		activity.pausePreview();
		Intent intent = new Intent(activity, WebMvActivity.class);
		// Opens WebMvActivity with request code 5. The activity's onActivityResult gets that code
		// back when the page returns.
		activity.startActivityForResult(intent, 5);
	}
}
