package com.landerix.kx;

import com.landerix.kx.model.MvItem;
import com.landerix.kx.modal.MediaObject;

import java.util.List;

/**
 * The preview screen's edit: the pictures, their seconds each, filter, brightness, contrast,
 * saturation, MV and trim, built into the native engine's media group.
 */
final class MediaEditor {
	final List<String> pictures;
	int seconds;
	int filter;
	int brightness = 50;
	int contrast = 50;
	int saturation = 50;
	MvItem mv;
	/** End of the trimmed time line in ms; 0 keeps it whole. */
	int trimTo;
	private final int width;
	private final int height;

	MediaEditor(List<String> pictures, int seconds, int width, int height) {
		this.pictures = pictures;
		this.seconds = seconds;
		this.width = width;
		this.height = height;
		MobileSlideEditorJni.loadNativeLibraries();
	}

	int getBrightness() {
		return brightness;
	}

	int getContrast() {
		return contrast;
	}

	int getSaturation() {
		return saturation;
	}

	/** Stops a save that is running. */
	void stop() {
		MobileSlideEditorJni.stopMediaEdit();
	}

	void reset() {
		MobileSlideEditorJni.resetMediaObjects();
	}

	/** Builds the media group and prepares its playback. */
	void build() {
		MediaObject[] objects = new MediaObject[pictures.size()];
		for (int i = 0; i < objects.length; i++) {
			objects[i] = new MediaObject(pictures.get(i), seconds * 1000);
			objects[i].filter = filter;
			objects[i].brightness = brightness;
			objects[i].contrast = contrast;
			objects[i].saturation = saturation;
		}
		long group = MobileSlideEditorJni.createMediaGroup(pictures.get(0), objects);
		int duration = (int) MobileSlideEditorJni.getMediaGroupTimeLineTo(group);
		if (mv != null) {
			MobileSlideEditorJni.addMixVideo(new MediaObject(mv.path, duration), new MediaObject(mv.path, duration), 0);
		}
		MobileSlideEditorJni.setPlaybackViewRange(0, trimTo > 0 && trimTo < duration ? trimTo : duration);
		MobileSlideEditorJni.nativeInitPlayback(objects);
		MobileSlideEditorJni.preparePlayback(width, height);
	}

	/** Saves the edit as a video (blocking); 0 when saved. */
	int save(String path, String title) {
		MobileSlideEditorJni.setMediaEditAndSaveParams(480, 480, 25, 800000);
		MobileSlideEditorJni.setMP4Metadata(title, "", "", "", "", "", "", "");
		return MobileSlideEditorJni.editAndSaveMedia(path);
	}
}
