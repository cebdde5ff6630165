package com.easemob.chat;

import com.easemob.EMCallBack;

/**
 * Stand-in for the chat SDK (can't be had here): login signs the given user in to this process's
 * chat session and reports success; logout signs them out.
 */
public final class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String user, String password, EMCallBack callback) {
		if (user == null || user.length() == 0) {
			callback.onError(-1, "no user");
			return;
		}
		currentUser = user;
		callback.onSuccess();
	}

	public void logout() {
		currentUser = null;
	}
}
