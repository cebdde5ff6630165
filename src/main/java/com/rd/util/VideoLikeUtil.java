/*
 * Hands a video id from a push to VideoApi.likeVideoCallback, with null as the first argument.
 */
package com.rd.util;

import com.rd.net.VideoApi;

/**
 * 推送里带来的视频id：为当前用户点赞该视频
 */
public final class VideoLikeUtil {

    public static void handleVideoId(String fid) {
        VideoApi.likeVideoCallback(null, fid);
    }
}
