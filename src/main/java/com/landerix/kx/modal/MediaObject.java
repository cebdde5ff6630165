package com.landerix.kx.modal;

/**
 * One clip of a media group as the native engine reads it (it reads these fields by name).
 */
public class MediaObject {
	public String path;
	/** Milliseconds. */
	public int duration;
	public int filter;
	public int brightness;
	public int contrast;
	public int saturation;

	public MediaObject(String path, int duration) {
		this.path = path;
		this.duration = duration;
	}
}
