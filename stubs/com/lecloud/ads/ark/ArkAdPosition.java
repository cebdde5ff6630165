package com.lecloud.ads.ark;

/** Stand-in for the ad SDK's ad positions (the SDK can't be had). */
public enum ArkAdPosition {
	PREROLL
}
