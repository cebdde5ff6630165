/*
 * Mutable holder for a chat user's nickname and avatar, both null until they are set.
 */
package com.rd.hx.chat;

/**
 * 聊天用户的昵称和头像
 */
public final class User {
	private String nick;
	private String avatar;

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
