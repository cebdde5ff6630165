package com.rd.common;

/**
 * 对视频的操作（ActionInfo）
 */
public enum ActionType {
}
