/*
 * Binds three seek bars in the preview's edit panel to the activity's MediaEditor. setValues loads
 * values into the bars, and show and hide toggle the panel's visibility. The OK button copies the
 * bars' progress into the editor and has the activity rebuild its preview.
 */
package com.landerix.kx;

import android.view.View;
import android.widget.SeekBar;

/**
 * The edit tab's panel: brightness, contrast and saturation; confirming applies them.
 */
final class EditPanel implements View.OnClickListener {
	private final PreviewVideoActivity activity;
	private final View view;
	private final SeekBar brightness;
	private final SeekBar contrast;
	private final SeekBar saturation;

	EditPanel(PreviewVideoActivity activity) {
		this.activity = activity;
		view = activity.findViewById(R.id.preview_edit_panel);
		brightness = (SeekBar) view.findViewById(R.id.preview_brightness);
		contrast = (SeekBar) view.findViewById(R.id.preview_contrast);
		saturation = (SeekBar) view.findViewById(R.id.preview_saturation);
		view.findViewById(R.id.preview_edit_ok).setOnClickListener(this);
	}

	void setValues(int brightness, int contrast, int saturation) {
		this.brightness.setProgress(brightness);
		this.contrast.setProgress(contrast);
		this.saturation.setProgress(saturation);
	}

	void show() {
		view.setVisibility(View.VISIBLE);
	}

	void hide() {
		view.setVisibility(View.GONE);
	}

	/**
	 * Values take effect only through reload, which rebuilds the media group from the editor's
	 * fields; moving the bars by itself changes nothing.
	 */
	void confirm() {
		MediaEditor editor = activity.mediaEditor;
		editor.brightness = brightness.getProgress();
		editor.contrast = contrast.getProgress();
		editor.saturation = saturation.getProgress();
		activity.reload();
	}

	@Override
	public void onClick(View view) {
		confirm();
	}
}
