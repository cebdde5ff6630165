package com.lecloud.common.base.net;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the player SDK's request executor (the SDK can't be had): two shared instances,
 * one for the player's requests and one for the others, each running its requests on its own
 * background threads.
 */
public class VolleyExecutor {
	private static VolleyExecutor playerInstance;
	private static VolleyExecutor otherInstance;

	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static synchronized VolleyExecutor getPlayerRequestInstance(Context context) {
		if (playerInstance == null) {
			playerInstance = new VolleyExecutor();
		}
		return playerInstance;
	}

	public static synchronized VolleyExecutor getOtherInstance(Context context) {
		if (otherInstance == null) {
			otherInstance = new VolleyExecutor();
		}
		return otherInstance;
	}

	public void submit(BaseRequest request) {
		executor.execute(request);
	}
}
