/*
 * Thin wrappers that write to the Android log at debug and error levels.
 */
package com.rd.util;

import android.util.Log;

public final class LogUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
