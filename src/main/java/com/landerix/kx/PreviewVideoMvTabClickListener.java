/*
 * Switches to the MV tab. It checks that tab, unchecks the others, shows the MV list and hides the
 * edit panel and bottom list.
 */
package com.landerix.kx;

import android.view.View;

final class PreviewVideoMvTabClickListener implements View.OnClickListener {
	final PreviewVideoActivity activity;

	PreviewVideoMvTabClickListener(PreviewVideoActivity prevActivity) {
		this.activity = prevActivity;
	}

	@Override
	public void onClick(View view) {
		// A click while the MV tab is already checked does nothing.
		if (!activity.mvTab.isChecked()) {

			activity.mvTab.setChecked(true);
			activity.bottomListTab.setChecked(false);
			activity.editTab.setChecked(false);

			activity.findViewById(R.id.priview_mv_layout_listView)
					.setVisibility(View.VISIBLE);

			activity.editPanel.hide();
			activity.findViewById(R.id.priview_bottom_layout_listView)
					.setVisibility(View.GONE);
		}
	}
}
