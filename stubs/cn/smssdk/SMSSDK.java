package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SMS verification SDK (can't be had here). The code a run expects is set with
 * {@link #setCode(String)}; without one, getting or submitting a code reports an error.
 * Events reach every registered handler at once, as the SDK's callbacks do.
 */
public final class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static String code;

	/** The code the "SMS" carries in this run (null: sending fails). */
	public static void setCode(String value) {
		code = value;
	}

	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static void getVerificationCode(String country, String phone) {
		fire(EVENT_GET_VERIFICATION_CODE, code != null, "no SMS can be sent to " + phone);
	}

	public static void submitVerificationCode(String country, String phone, String value) {
		fire(EVENT_SUBMIT_VERIFICATION_CODE, code != null && code.equals(value), "wrong code for " + phone);
	}

	private static synchronized void fire(int event, boolean ok, String error) {
		for (EventHandler handler : new ArrayList<EventHandler>(handlers)) {
			handler.afterEvent(event, ok ? RESULT_COMPLETE : RESULT_ERROR, ok ? null : new IllegalStateException(error));
		}
	}
}
