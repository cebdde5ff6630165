/*
 * A lazily created singleton that stores chat login fields and a silent flag in the "chat"
 * preferences file. init must run first to supply the Context, because prefs dereferences it.
 */
package com.rd.hx.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 聊天登录信息和消息提醒设置
 */
public final class ChatPushManager {
	private static ChatPushManager instance;
	private static Context context;

	public static void init(Context c) {
		context = c;
	}

	public static synchronized ChatPushManager getInstance() {
		if (instance == null) {
			instance = new ChatPushManager();
		}
		return instance;
	}

	private static SharedPreferences prefs() {
		return context.getSharedPreferences("chat", Context.MODE_PRIVATE);
	}

	public void setSilent(boolean silent) {
		// Does nothing before init has stored a Context.
		if (context != null) {
			prefs().edit().putBoolean("silent", silent).commit();
		}
	}

	public void setUserName(String userName) {
		prefs().edit().putString("username", userName).commit();
	}

	public void setPassword(String password) {
		prefs().edit().putString("password", password).commit();
	}

	public void logout(EMCallBack callback) {
		// The chat logout runs first; the stored credentials are removed only if a Context exists,
		// and then a non-null callback is told of success.
		EMChatManager.getInstance().logout();
		if (context != null) {
			prefs().edit().remove("username").remove("password").commit();
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
