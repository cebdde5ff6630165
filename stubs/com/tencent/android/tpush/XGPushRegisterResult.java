package com.tencent.android.tpush;

/** Stand-in for the push SDK's registration result (the SDK can't be had): the device token. */
public class XGPushRegisterResult {
	private final String token;

	XGPushRegisterResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
