package com.letvcloud.sdk.play.entity;

/** Stand-in for the player SDK's play config (the SDK can't be had): live or stream id and definition. */
public class Config {
	private String liveId;
	private String streamId;
	private String defination;

	public String getLiveId() {
		return liveId;
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public String getStreamId() {
		return streamId;
	}

	public void setStreamId(String streamId) {
		this.streamId = streamId;
	}

	public String getDefination() {
		return defination;
	}

	public void setDefination(String defination) {
		this.defination = defination;
	}
}
