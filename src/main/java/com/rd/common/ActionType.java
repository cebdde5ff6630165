package com.rd.common;

/**
 * 对视频的操作（ActionInfo）；首版代码未用到任何具体的值
 */
public enum ActionType {
}
