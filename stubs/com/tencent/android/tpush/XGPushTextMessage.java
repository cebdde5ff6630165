package com.tencent.android.tpush;

/** Stand-in for the push SDK's text (pass-through) message (the SDK can't be had). */
public class XGPushTextMessage {
	private final String content;
	private final String customContent;

	XGPushTextMessage(String content, String customContent) {
		this.content = content;
		this.customContent = customContent;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}
}
