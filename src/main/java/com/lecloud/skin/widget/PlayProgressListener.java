/*
 * Receives a playback position in milliseconds, as LiveSeekBar sends it.
 */
package com.lecloud.skin.widget;

/** 播放进度监听 */
public interface PlayProgressListener {
	void onCurrentTime(long time);
}
