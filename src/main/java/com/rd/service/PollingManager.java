/*
 * Process-wide singleton that owns a Handler on the main looper; stopPolling clears what was
 * posted to it.
 */
package com.rd.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 登录后的定时轮询，退出登录时停止
 */
public final class PollingManager {
	private static PollingManager instance;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized PollingManager getInstance(Context context) {
		if (instance == null) {
			instance = new PollingManager();
		}
		return instance;
	}

	public void stopPolling() {
		// A null token matches every callback and message queued on this handler.
		handler.removeCallbacksAndMessages(null);
	}
}
