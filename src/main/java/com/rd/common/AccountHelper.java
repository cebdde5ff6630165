/*
 * Static helpers run around login and logout: they flip a logged_out flag in the "account"
 * preferences, wipe the user's config preferences, show toasts and cancel notifications.
 */
package com.rd.common;

import android.app.NotificationManager;
import android.content.Context;

import com.rd.util.ToastUtils;

/**
 * 登录、退出时账号相关的清理
 */
public final class AccountHelper {

	/** 登录成功后：清掉退出时留下的标记 */
	public static void resetLoginState(Context context) {
		// commit writes synchronously, so the flag is stored before the method returns.
		context.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putBoolean("logged_out", false).commit();
	}

	public static void showToast(Context context, String message) {
		ToastUtils.show(context, message);
	}

	/** 退出后：清掉该账号的设置，并标记已退出 */
	public static void clearAccountData(Context context) {
		// The config is cleared before the flag is set to true, so the flag is written only after
		// the clear has been committed.
		context.getSharedPreferences("userconfig", Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putBoolean("logged_out", true).commit();
	}

	public static void clearNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
