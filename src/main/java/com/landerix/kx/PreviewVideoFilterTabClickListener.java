package com.landerix.kx;

import android.view.View;

/**
 * Switches to the edit tab. It checks that tab, unchecks the others and hides both lists.
 */
final class PreviewVideoFilterTabClickListener implements View.OnClickListener {
	final PreviewVideoActivity activity;

	PreviewVideoFilterTabClickListener(PreviewVideoActivity prevActivity) {
		this.activity = prevActivity;
	}

	@Override
	public void onClick(View view) {
		// A click while the edit tab is already checked does nothing.
		if (!activity.editTab.isChecked()) {

			activity.editTab.setChecked(true);
			activity.bottomListTab.setChecked(false);
			activity.mvTab.setChecked(false);

			activity.findViewById(R.id.priview_bottom_layout_listView)
					.setVisibility(View.GONE);
			activity.findViewById(R.id.priview_mv_layout_listView)
					.setVisibility(View.GONE);

			// The panel is loaded with the editor's current brightness, contrast and saturation
			// before it is shown.
			activity.editPanel.setValues(activity.mediaEditor.getBrightness(),
					activity.mediaEditor.getContrast(), activity.mediaEditor.getSaturation());
			activity.editPanel.show();
		}
	}
}
