/*
 * Setting items for a user, each constant holding the key its toString returns; for example, FAV
 * gives "favorite".
 */
package com.rd.model;

/**
 * 用户设置项，toString()为接口中的键名
 */
public enum ConfigType {
	IDOLOPEN("idolopen"), FRIENDOPEN("friendopen"), OBSERVER("observer"), CHAT("chat"), PUSHER("pusher"),
	PUSHTIME("pushtime"), FAV("favorite");

	private final String key;

	ConfigType(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return key;
	}
}
