package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push SDK's base receiver (the SDK can't be had). The push service broadcasts
 * "com.tencent.android.tpush.action.PUSH_EVENT" with the extras "type" (register, unregister,
 * settag, deletetag, text, clicked, showed), "errorCode", "token", "tagName", "title", "content"
 * and "custom_content"; onReceive turns it into the matching callback.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final int SUCCESS = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra("type");
		int errorCode = intent.getIntExtra("errorCode", SUCCESS);
		String tagName = intent.getStringExtra("tagName");
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String custom = intent.getStringExtra("custom_content");
		if ("register".equals(type)) {
			onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra("token")));
		} else if ("unregister".equals(type)) {
			onUnregisterResult(context, errorCode);
		} else if ("settag".equals(type)) {
			onSetTagResult(context, errorCode, tagName);
		} else if ("deletetag".equals(type)) {
			onDeleteTagResult(context, errorCode, tagName);
		} else if ("text".equals(type)) {
			onTextMessage(context, new XGPushTextMessage(content, custom));
		} else if ("clicked".equals(type)) {
			onNotifactionClickedResult(context, new XGPushClickedResult(content, custom));
		} else if ("showed".equals(type)) {
			onNotifactionShowedResult(context, new XGPushShowedResult(title, content, custom));
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
