/*
 * Returns one shared User per user name and creates an empty one on first lookup; the method is
 * synchronized, so two threads never create two Users for the same name.
 */
package com.rd.hx.chat;

import java.util.HashMap;

/**
 * 聊天用户表，按用户名取
 */
public final class ChatUsers {
	private static final HashMap<String, User> users = new HashMap<String, User>();

	public static synchronized User getUser(String userName) {
		User user = users.get(userName);
		if (user == null) {
			user = new User();
			users.put(userName, user);
		}
		return user;
	}
}
