/*
 * Read-only access to one video's id and its MP4 flag, plus a setter for favorite.
 */
package com.rd.model;

/**
 * 一个视频
 */
public interface IVideoItemInfo {
	String getFid();

	/** MP4可以播放 */
	boolean mp4IsEnable();

	void setFavorited(boolean favorited);
}
