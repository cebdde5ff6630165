package com.alibaba.aux.aux.Aux.AUx;

import android.util.Log;

/** The object-storage client's log (debug level of its tag). */
public final class f {
    private static final String a = "ObjectStore";

    public static boolean a() {
        return Log.isLoggable(a, Log.DEBUG);
    }

    public static void a(String message) {
        if (a()) {
            Log.d(a, message);
        }
    }
}
