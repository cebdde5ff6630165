/*
 * Turns a video JSON object into an IVideoItemInfo, keeping only fid and whether mp4 equals 1.
 */
package com.rd.model;

import org.json.JSONObject;

public class ParseJsonUtils {

	/**
	 * 视频json → 视频信息；没有fid时为null
	 */
	public static IVideoItemInfo ParseToVideoItem(JSONObject json) {
		String fid = json.optString("fid");
		if (fid.length() == 0) {
			return null;
		}
		// A missing mp4 key, or any value other than 1, counts as not playable; for example,
		// "mp4":2 gives false.
		return new VideoItemInfo(fid, json.optInt("mp4", 0) == 1);
	}
}
