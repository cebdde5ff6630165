/*
 * Package-private IVideoItemInfo that ParseJsonUtils builds from a fid and an mp4 flag. The
 * favorited flag starts false and changes only through setFavorited.
 */
package com.rd.model;

/**
 * 由视频的json得到的视频信息
 */
class VideoItemInfo implements IVideoItemInfo {
	private String fid;
	private boolean mp4;
	private boolean favorited;

	VideoItemInfo(String fid, boolean mp4) {
		this.fid = fid;
		this.mp4 = mp4;
	}

	@Override
	public String getFid() {
		return fid;
	}

	@Override
	public boolean mp4IsEnable() {
		return mp4;
	}

	@Override
	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}
}
