package cn.sharesdk.framework;

import java.util.HashMap;

/** Stand-in for the social sign-in SDK's listener (see ShareSDK). */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> user);

	void onError(Platform platform, int action, Throwable error);

	void onCancel(Platform platform, int action);
}
