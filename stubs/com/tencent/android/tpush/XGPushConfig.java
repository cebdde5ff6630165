package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push SDK's configuration (can't be had here): the device's push token, made
 * once per install and kept in the app's preferences.
 */
public final class XGPushConfig {
	public static synchronized String getToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("xg_push_config", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("token", token).commit();
		}
		return token;
	}
}
