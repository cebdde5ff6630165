package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the social sign-in SDK (Sina Weibo, WeChat, QQ; can't be had here). A run signs
 * an account in with {@link #setUser}: its entries fill the platform's db ("userID", "nickname",
 * "icon", "token", "expiresTime", and any other key such as "openid" or "unionid") and are handed
 * to the listener as the user's profile. {@link #setError} makes sign-in fail; with neither set,
 * sign-in is cancelled.
 */
public final class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}

	/** The account that signs in on this platform in this run (null: sign-in is cancelled). */
	public static void setUser(String name, HashMap<String, Object> user) {
		getPlatform(name).user = user;
		getPlatform(name).error = null;
	}

	public static void setError(String name, Throwable error) {
		getPlatform(name).user = null;
		getPlatform(name).error = error;
	}
}
