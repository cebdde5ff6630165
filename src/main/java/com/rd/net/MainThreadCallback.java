/*
 * Passes the main Looper to the RequestCallback constructor; callers override only the result
 * methods they need.
 */
package com.rd.net;

import android.os.Looper;

import com.rd.http.RequestCallback;

/**
 * 请求回调在主线程，保证跟ui线程互通
 */
public class MainThreadCallback extends RequestCallback {

    public MainThreadCallback() {
        super(Looper.getMainLooper());
    }
}
