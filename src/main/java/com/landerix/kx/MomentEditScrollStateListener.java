/*
 * Tells the activity's thumbnailFetcher whether the list is being flung.
 */
package com.landerix.kx;

import android.widget.AbsListView;

final class MomentEditScrollStateListener implements AbsListView.OnScrollListener {
	final MomentEditActivity activity;

	MomentEditScrollStateListener(MomentEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view,
			int newState) {
		// Only SCROLL_STATE_FLING sets flinging. Both idle and touch scroll clear it, so the flag
		// drops as soon as a fling ends.
		if (newState == SCROLL_STATE_FLING)
			activity.thumbnailFetcher.setFlinging(true);
		else
			activity.thumbnailFetcher.setFlinging(false);
	}

	@Override
	public final void onScroll(AbsListView view,
			int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
