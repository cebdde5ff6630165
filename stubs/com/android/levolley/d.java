package com.android.levolley;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the player SDK's bundled request queue (the SDK can't be had): runs its jobs on background threads. */
public class d {
	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	public void add(Runnable job) {
		executor.execute(job);
	}
}
