package cn.sharesdk.framework;

import java.util.HashMap;

/** Stand-in for a sign-in platform's account store (see ShareSDK). */
public class PlatformDb {
	private final HashMap<String, String> values = new HashMap<String, String>();

	public synchronized String get(String key) {
		return values.get(key);
	}

	synchronized void put(String key, String value) {
		values.put(key, value);
	}

	synchronized void clear() {
		values.clear();
	}

	public String getUserId() {
		return get("userID");
	}

	public String getUserName() {
		return get("nickname");
	}

	public String getUserIcon() {
		return get("icon");
	}

	public String getToken() {
		return get("token");
	}

	public long getExpiresTime() {
		String time = get("expiresTime");
		return time == null ? 0 : Long.parseLong(time);
	}

	public void putToken(String token) {
		put("token", token);
	}

	public void putUserId(String id) {
		put("userID", id);
	}
}
