/*
 * Holds one play request: an action name fixed at construction, plus a live id, a stream id and an
 * auto-play flag that can be filled in later.
 */
package com.lecloud.skin.live;

/** 一次播放请求：liveId 或 streamId，活动名 */
public class PlayRequest {
    /**
     * Set only by the two-argument constructor; it stays null when the request is built from the
     * action name alone.
     */
    private String liveId;
    private String streamId;
    private final String actionName;
    /**
     * False until setAutoPlay is called.
     */
    private boolean autoPlay;

    public PlayRequest(String liveId, String actionName) {
        this.liveId = liveId;
        this.actionName = actionName;
    }

    public PlayRequest(String actionName) {
        this.actionName = actionName;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getActionName() {
        return actionName;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
}
