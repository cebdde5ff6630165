package com.lecloud.ads.ark;

import java.util.Map;

/** Stand-in for the ad SDK's ad request parameters (the SDK can't be had): plain fields. */
public class ArkAdParam {
	public String ark;
	public ArkRequestType requestType;
	public ArkAdPosition position;
	public Map<String, String> extraParams;
	public String activityId;
}
