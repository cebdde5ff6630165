package com.landerix.kx.model;

/**
 * An MV: a music video laid over the slides.
 */
public class MvItem {
	public final String name;
	public final String path;

	public MvItem(String name, String path) {
		this.name = name;
		this.path = path;
	}
}
