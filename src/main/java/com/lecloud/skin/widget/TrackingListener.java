/*
 * Drag callbacks for a VerticalSeekBar, matching the standard seek bar listener's three events.
 */
package com.lecloud.skin.widget;

/** VerticalSeekBar 的拖动监听 */
public interface TrackingListener {
	void onStartTrackingTouch(VerticalSeekBar seekBar);

	void onStopTrackingTouch(VerticalSeekBar seekBar);

	void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);
}
