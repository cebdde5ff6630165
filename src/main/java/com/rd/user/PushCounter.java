/*
 * Keeps unread counts for fans, likes and comments in static fields backed by the "xg_push_count"
 * private SharedPreferences file. saveCounts writes all three to disk and to the cache together.
 * Each getter reloads from disk only while its cached value is 0, and each reset writes 0 to both.
 * init must supply the Context before any count is read or written.
 */
package com.rd.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *  未读消息数量
 */

public final class PushCounter {
	static PushCounter instance;
	static Context context;

	/**
	 * Zero doubles as "not loaded yet", so a stored count of 0 is re-read from disk on every get.
	 */
	private static int fansCount = 0;
	private static int likeCount = 0;
	private static int discussCount = 0;

	private PushCounter() {

	}

	public static void init(Context c) {
		context = c;
	}

	public static PushCounter getInstance() {
		if (instance == null) {
			instance = new PushCounter();
		}
		return instance;
	}

	private static SharedPreferences prefs() {
		return context.getSharedPreferences("xg_push_count", Context.MODE_PRIVATE);
	}

	/**
	 * Argument order differs from key order: praise goes to likecount and comment goes to
	 * discusscount.
	 */
	public static void saveCounts(int fans, int praise, int comment) {
		SharedPreferences.Editor editor = prefs().edit();
		editor.putInt("likecount", praise);
		editor.putInt("fanscount", fans);
		editor.putInt("discusscount", comment);
		editor.commit();

		fansCount = fans;
		likeCount = praise;
		discussCount = comment;
	}

	public static int getFansCount() {
		if (fansCount == 0) {
			fansCount = prefs().getInt("fanscount", 0);
		}
		return fansCount;
	}

	public static int getLikeCount() {
		if (likeCount == 0) {
			likeCount = prefs().getInt("likecount", 0);
		}

		return likeCount;
	}
	
	public static int getDiscussCount() {
		if (discussCount == 0) {
			discussCount = prefs().getInt("discusscount", 0);
		}

		return discussCount;
	}

	public static void resetFansCount() {
		fansCount = 0;

		SharedPreferences.Editor editor = prefs().edit();
		editor.putInt("fanscount", fansCount);
		editor.commit();
	}

	public static void resetLikeCount() {
		likeCount = 0;

		SharedPreferences.Editor editor = prefs().edit();
		editor.putInt("likecount", likeCount);
		editor.commit();
	}
	public static void resetDiscussCount() {
		discussCount = 0;

		SharedPreferences.Editor editor = prefs().edit();
		editor.putInt("discusscount", discussCount);
		editor.commit();
	}
}
