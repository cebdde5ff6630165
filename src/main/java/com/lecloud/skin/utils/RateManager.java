/*
 * Keeps one shared map from bit-rate type to display name and turns a type into a label for
 * showing.
 */
package com.lecloud.skin.utils;

import java.util.HashMap;
import java.util.Map;

/** 码率名称：来自鉴权结果的码率表 */
public class RateManager {
    private static final RateManager instance = new RateManager();
    private Map<String, String> streamRateMap = new HashMap<String, String>();

    public static RateManager getInstance() {
        return instance;
    }

    public void setStreamRateMap(Map<String, String> streamRateMap) {
        // Stores the given map reference instead of copying its entries; a null map would make
        // getRateName throw.
        this.streamRateMap = streamRateMap;
    }

    /** 表中没有的码率显示其类型；full 时名称后带类型 */
    public String getRateName(String type, boolean full) {
        String name = streamRateMap.get(type);
        if (name == null) {
            return type;
        }
        // For example, type "1080p" mapped to "HD" gives "HD(1080p)" when full is true and "HD"
        // otherwise.
        return full ? name + "(" + type + ")" : name;
    }
}
