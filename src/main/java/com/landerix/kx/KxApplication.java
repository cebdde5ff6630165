/*
 * Gives the session, push counter, environment and chat settings helpers the application context,
 * then calls UserUtils.autoLogin once those are set.
 */
package com.landerix.kx;

import android.app.Application;

import com.rd.user.ChatSettings;
import com.rd.user.PushCounter;
import com.rd.user.UserSession;
import com.rd.user.UserUtils;
import com.rd.util.AppEnv;

/**
 * 应用入口：给各个静态类设置上下文
 */
public class KxApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		UserSession.init(this);
		PushCounter.init(this);
		AppEnv.init(this);
		ChatSettings.init(this);
		UserUtils.autoLogin(this);
	}
}
