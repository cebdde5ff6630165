package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for a social sign-in platform (see ShareSDK). */
public class Platform {
	public static final int ACTION_FOLLOWING_USER = 6;
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	HashMap<String, Object> user;
	Throwable error;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/**
	 * Always true in this stub; the real ShareSDK reports whether the platform's client app is
	 * installed.
	 */
	public boolean isClientValid() {
		return true;
	}

	public boolean isValid() {
		return db.getToken() != null && db.getToken().length() > 0;
	}

	public void removeAccount() {
		db.clear();
	}

	public void removeAccount(boolean removeCookie) {
		db.clear();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Signs in the run's account and hands its profile to the listener. */
	public void showUser(String account) {
		if (user != null) {
			for (Map.Entry<String, Object> e : user.entrySet()) {
				db.put(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		if (listener == null) {
			return;
		}
		if (user != null) {
			listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>(user));
		} else if (error != null) {
			listener.onError(this, ACTION_USER_INFOR, error);
		} else {
			listener.onCancel(this, ACTION_USER_INFOR);
		}
	}

	/**
	 * Reports completion with an empty map at once, contacting nothing.
	 */
	public void followFriend(String account) {
		if (listener != null && isValid()) {
			listener.onComplete(this, ACTION_FOLLOWING_USER, new HashMap<String, Object>());
		}
	}
}
