package com.lecloud.ads.ark;

/** Stand-in for the ad SDK's request kinds (the SDK can't be had). */
public enum ArkRequestType {
	REQ_Live
}
