package com.guagua.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.letv.player.BaseSurfaceView;

/**
 * Stand-in for the streaming preview player (its SDK can't be had). It decodes nothing: play()
 * reports EVENT_PLAYING, or EVENT_ERROR when it has no URL, to its callback on the main thread.
 * The constructor's other arguments are the SDK's tuning values, unused here.
 */
public class BjnStreamingPlayer {
	public static final int EVENT_PLAYING = 0;
	public static final int EVENT_ERROR = 1;

	public interface StreamingPlayerCallBack {
		void onPlayerEvent(int event);
	}

	private final String url;
	private StreamingPlayerCallBack callBack;
	private boolean playing;

	public BjnStreamingPlayer(String url, int i1, int i2, int sampleRate, int i4, int i5, int i6,
			String s1, String s2, boolean b1, boolean b2, boolean b3) {
		this.url = url;
	}

	public void setStreamingPlayerCallBack(StreamingPlayerCallBack callBack) {
		this.callBack = callBack;
	}

	public void enableVideoChannel(boolean enable) {
	}

	public void attachSurfaceView(BaseSurfaceView surfaceView) {
	}

	public void setViewSize(int width, int height) {
	}

	public void play() {
		playing = !TextUtils.isEmpty(url);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onPlayerEvent(playing ? EVENT_PLAYING : EVENT_ERROR);
				}
			}
		});
	}

	public boolean isPlaying() {
		return playing;
	}

	public void stop() {
		playing = false;
	}

	public void forceStop() {
		playing = false;
	}
}
