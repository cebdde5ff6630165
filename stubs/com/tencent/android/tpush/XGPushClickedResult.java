package com.tencent.android.tpush;

/** Stand-in for the push SDK's notification-clicked result (the SDK can't be had). */
public class XGPushClickedResult {
	private final String content;
	private final String customContent;

	XGPushClickedResult(String content, String customContent) {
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
