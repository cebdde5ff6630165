package com.android.levolley.toolbox;

import android.content.Context;

import com.android.levolley.d;

/** Stand-in for the player SDK's bundled queue factory (the SDK can't be had): one shared queue. */
public class c {
	private static d queue;

	public static synchronized d a(Context context) {
		if (queue == null) {
			queue = new d();
		}
		return queue;
	}
}
