package com.alibaba.objectstore.util;

import android.util.Log;

/** The object-storage client's log (debug level of its tag). */
public final class StoreLog {
    private static final String TAG = "ObjectStore";

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void debug(String message) {
        if (isEnabled()) {
            Log.d(TAG, message);
        }
    }
}
