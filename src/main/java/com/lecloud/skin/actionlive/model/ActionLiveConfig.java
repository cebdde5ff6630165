/*
 * Parsed watermark settings. A missing watermarkPos arrives as 0 and a missing URL as an empty
 * string, because the parser uses optInt and optString.
 */
package com.lecloud.skin.actionlive.model;

/** 播放器配置：水印位置（1 左上，2 右上，3 左下，4 右下）和图片 */
public class ActionLiveConfig {
    private final int watermarkPos;
    private final String watermarkUrl;

    public ActionLiveConfig(int watermarkPos, String watermarkUrl) {
        this.watermarkPos = watermarkPos;
        this.watermarkUrl = watermarkUrl;
    }

    public int getWatermarkPos() {
        return watermarkPos;
    }

    public String getWatermarkUrl() {
        return watermarkUrl;
    }
}
