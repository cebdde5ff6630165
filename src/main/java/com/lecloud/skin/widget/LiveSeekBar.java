/*
 * A seek bar whose progress is counted in seconds; it registers itself as its own change listener
 * and reports only user drags, in milliseconds, to a progress listener.
 */
package com.lecloud.skin.widget;

import android.content.Context;
import android.widget.SeekBar;

import com.letvcloud.sdk.play.PlayController;

/** 直播进度条（秒）：用户拖动时把时间告诉进度监听者 */
public class LiveSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
	private PlayProgressListener progressListener;

	public LiveSeekBar(Context context) {
		super(context);
		// Because the bar listens to itself, a later setOnSeekBarChangeListener call would replace
		// this handling.
		setOnSeekBarChangeListener(this);
	}

	public void setProgressListener(PlayProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	/** 直播不能回看，进度只用于显示，控制器不需要 */
	public void setPlayController(PlayController playController) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && progressListener != null) {
			// Progress 90 becomes 90000 ms; the long literal makes the multiplication run in long.
			progressListener.onCurrentTime(progress * 1000L);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
