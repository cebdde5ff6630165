/*
 * Java bindings to a native media editing engine. Static native methods set output and metadata
 * parameters, build media groups, mix audio and video, run trim or join jobs, add captions and
 * drive playback. A few private natives are reached only through public wrappers, which also keep
 * the Java-side editing flag. loadNativeLibraries loads the four libraries in sequence and then
 * hands debug settings and the device id to the engine.
 */
package com.landerix.kx;

import com.rd.util.AppEnv;
import com.landerix.kx.config.DebugSettings;
import com.landerix.kx.modal.MediaObject;

public final class MobileSlideEditorJni {

	public static native void setDebuggable(boolean enable, String deviceId);
	
	public static native int setEnableHWDecoder();
	public static native int setEnableHWEncoder();
	public static native int setEnablePreviewByMediaPlayer();
	
	public static native int setMediaEditAndSaveParams(int width, int height, int fps, int bitRate);
	public static native long[] getMediaGroupSnapshotTime(int snapshotCount);
	public static native long createMediaGroup(String coverFile, MediaObject[] mediaList);
	public static native boolean resetMediaObjects();
	public static native int addMixAudio(String audioFile, int trimFrom, int trimTo);
	public static native long addMixVideo(MediaObject audioObj, MediaObject videoObj, int mixFlag);
	public static native int setPreviewSpeed(double speed);
	public static native int addMediaTrimOrJoinClip(int duration, boolean isVideo, String savePath, long timeFrom, long timeTo);
	public static native int getProgressForTrimOrJoin(int duration, boolean isVideo);
	public static native int prepareMediaTrimOrJoin(boolean removeNewFiles, int[] videoClips, int[] audioClips);
	public static native int startTrimOrJoin(int duration, boolean isVideo, String outFile);
	public static native int stopTrimOrJoin(int duration, boolean isVideo);
	public static native long getMediaGroupTimeLineFrom(long mediaGroupPtr);
	public static native long getMediaGroupTimeLineTo(long mediaGroupPtr);
	public static native int getMediaEditProgress();
	public static native int stopMediaEdit();
	public static native int addMediaCaption(MediaObject mediaCaption);
	public static native int setAudioFadeTime(int fadeInTime, int fadeOutTime);
	public static native int setMP4Metadata(String title
			, String artist
			, String author
			, String genre
			, String album
			, String year
			, String comment
			, String GPSLocation);
	private static native int nativeMediaEditAndSave(String saveFilePath);
	private static native int nativeMediaEditGifFps(int fps);
	
	public static native void nativeInitPlayback(Object clipList);
	public static native int preparePlayback(int screenWidth, int screenHeight);
	public static native void renderPlaybackVideoFrame(boolean resetScease);
	private static native void nativeReleasePlayback();
	private static native void nativeStartPlayback();
	public static native void pausePlayback();
	public static native int seekPlayback(int time);
	public static native void stopPlayback();
	public static native int getPlaybackVideoTextureId(int previousCount, boolean backCamera);
	public static native int getPlaybackCurrentPosition();
	public static native int getPlaybackDuration();
	public static native void setPlaybackViewRange(int from, int to);
	public static native void onPlaybackCleanup();
	public static native void setPlaybackViewReady();
	
	/**
	 * True from editAndSaveMedia until the next startPlayback or releasePlayback. It is a plain
	 * static field, not volatile, and reading it never queries the engine.
	 */
	private static boolean editing;
	
	public static boolean isEditing() {
		return editing;
	}
	
	/**
	 * The flag is cleared only after the native release returns.
	 */
	public static void releasePlayback() {
		nativeReleasePlayback();
		editing = false;
	}
	
	/**
	 * The flag is cleared before the native start, so a reader already sees editing as false while
	 * playback starts.
	 */
	public static void startPlayback() {
		editing = false;
		nativeStartPlayback();
	}
	
	/**
	 * The flag is raised before the native save runs. It stays true when the call returns,
	 * whatever result code comes back.
	 */
	public static int editAndSaveMedia(String saveFilePath) {
		editing = true;
		return nativeMediaEditAndSave(saveFilePath);
	}
	
	public static void loadNativeLibraries() {
		try {
			System.loadLibrary("BaseEngine");
			System.loadLibrary("SlideKernel");
			System.loadLibrary("MP4Metadata");
			System.loadLibrary("MobileSlideJni");
			// This runs only after all four loads succeed, because a native method can bind only
			// once its library is loaded. Errors from loadLibrary, such as UnsatisfiedLinkError,
			// are not Exceptions and pass straight to the caller.
			setDebuggable(DebugSettings.isDebuggable(), AppEnv.getDeviceId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
