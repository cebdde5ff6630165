package com.landerix.kx.config;

import android.content.pm.ApplicationInfo;

import com.rd.user.UserSession;

public final class DebugSettings {

	/** Whether the app is built debuggable; the native engine logs more when it is. */
	public static boolean isDebuggable() {
		return (UserSession.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
