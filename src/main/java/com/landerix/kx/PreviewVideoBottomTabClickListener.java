/*
 * Switches to the bottom-list tab. It checks that tab, unchecks the MV and edit tabs, shows the
 * bottom list, hides the MV list and edit panel, and refreshes the filter list.
 */
package com.landerix.kx;

import android.view.View;

final class PreviewVideoBottomTabClickListener implements View.OnClickListener {
	final PreviewVideoActivity activity;

	PreviewVideoBottomTabClickListener(PreviewVideoActivity prevActivity) {
		this.activity = prevActivity;
	}

	@Override
	public void onClick(View view) {
		// A click on the tab that is already checked does nothing.
		if (!activity.bottomListTab.isChecked()) {

			activity.mvTab.setChecked(false);
			activity.bottomListTab.setChecked(true);
			activity.editTab.setChecked(false);

			activity.findViewById(R.id.priview_mv_layout_listView)
					.setVisibility(View.GONE);
			activity.findViewById(R.id.priview_bottom_layout_listView)
					.setVisibility(View.VISIBLE);
			activity.editPanel.hide();
			activity.refreshFilterList();
		}
	}
}
