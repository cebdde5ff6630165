/*
 * Stores the user's chat and push preferences as keys in the "userconfig" private
 * SharedPreferences file through static setters and getters, and each setter commits its one key
 * synchronously. init must run with a Context before any other call, because every read and write
 * goes through prefs() on that static field. The pusher value is also mirrored into
 * ChatPushManager's silent flag on both write and read, so the push manager follows whatever
 * string is stored.
 */
package com.rd.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.rd.hx.chat.ChatPushManager;

/**
 * 聊天设置
 */
public final class ChatSettings {
	/**
	 * Set only by init; prefs() dereferences it, so a call before init throws
	 * NullPointerException.
	 */
	static Context context;
	static ChatSettings instance = null;

	public static ChatSettings getInstance() {
		if (instance == null) {
			instance = new ChatSettings();
		}
		return instance;
	}

	public static void init(Context c) {
		context = c;
	}

	private static SharedPreferences prefs() {
		return context.getSharedPreferences("userconfig", Context.MODE_PRIVATE);
	}

	public static void setFriendOpen(boolean open) {
		SharedPreferences.Editor editor = prefs().edit();
		editor.putBoolean("friendopen", open);
		editor.commit();
	}

	public static void setIdolOpen(boolean open) {
		SharedPreferences.Editor editor = prefs().edit();
		editor.putBoolean("idolopen", open);
		editor.commit();
	}

	public static void setChat(String chat) {
		SharedPreferences.Editor editor = prefs().edit();
		editor.putString("chat", chat);
		editor.commit();

	}

	public static void setObserver(String observer) {
		SharedPreferences.Editor editor = prefs().edit();
		editor.putString("observer", observer);
		editor.commit();

	}

	public static void setPusher(String pusher) {
		SharedPreferences.Editor editor = prefs().edit();
		editor.putString("pusher", pusher);
		editor.commit();
		// Silent mode follows a substring test for "S": "P,M" turns silence on and "P,M,S" turns
		// it off. pusher must be non-null.
		if (!pusher.contains("S")) {
			ChatPushManager.getInstance().setSilent(true);
		} else {
			ChatPushManager.getInstance().setSilent(false);
		}

	}

	public static void setPushTime(String pushtime) {
		SharedPreferences.Editor editor = prefs().edit();
		editor.putString("pushtime", pushtime);
		editor.commit();

	}

	public static void setFav(boolean open) {
		SharedPreferences.Editor editor = prefs().edit();
		editor.putBoolean("fav", open);
		editor.commit();
	}

	public static String getChat() {
		return prefs().getString("chat", "F");
	}

	public static String getPusher() {
		// Reading also resyncs ChatPushManager, so when nothing is stored the default "P,M,S"
		// leaves silent mode off.
		String pusher = prefs().getString("pusher", "P,M,S");
		if (!pusher.contains("S")) {
			ChatPushManager.getInstance().setSilent(true);
		} else {
			ChatPushManager.getInstance().setSilent(false);
		}

		return pusher;
	}

	public static String getObserver() {
		return prefs().getString("observer", "A");
	}

	public static Boolean isIdolOpen() {
		return prefs().getBoolean("idolopen", false);
	}

	public static Boolean isFriendOpen() {
		return prefs().getBoolean("friendopen", false);
	}

	public static Boolean isFav() {
		return prefs().getBoolean("fav", false);
	}

	public static String getPushTime() {
		return prefs().getString("pushtime", "22:00,8:00");
	}
}
