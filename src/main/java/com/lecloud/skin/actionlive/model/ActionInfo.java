/*
 * Immutable result of ActivityInfoParser. The lives keep the JSON array's order, and UiHandler
 * uses the center's currentIndex as an index into them.
 */
package com.lecloud.skin.actionlive.model;

import java.util.List;

/** 活动信息：活动名、广告标识和各机位 */
public class ActionInfo {
    private final String activityName;
    private final String ark;
    private final List<LiveInfo> liveInfos;

    public ActionInfo(String activityName, String ark, List<LiveInfo> liveInfos) {
        this.activityName = activityName;
        this.ark = ark;
        this.liveInfos = liveInfos;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getArk() {
        return ark;
    }

    /**
     * Number of cameras; UiHandler compares it with currentIndex before calling getLiveInfo.
     */
    public int getLiveNum() {
        return liveInfos.size();
    }

    public LiveInfo getLiveInfo(int index) {
        // Throws IndexOutOfBoundsException for any index outside 0 to getLiveNum() minus 1.
        return liveInfos.get(index);
    }

    /** 一个机位 */
    public static class LiveInfo {
        private final String liveId;
        /**
         * An empty string, not null, when the JSON lacks the field, because the parser uses
         * optString.
         */
        private final String previewStreamPlayUrl;

        public LiveInfo(String liveId, String previewStreamPlayUrl) {
            this.liveId = liveId;
            this.previewStreamPlayUrl = previewStreamPlayUrl;
        }

        public String getLiveId() {
            return liveId;
        }

        public String getPreviewStreamPlayUrl() {
            return previewStreamPlayUrl;
        }
    }
}
