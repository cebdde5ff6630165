/*
 * Base callback whose start and result notifications are posted to a Handler on the looper given
 * at construction, so the hooks run on that looper's thread rather than on the network thread.
 */
package com.rd.http;

import android.os.Handler;
import android.os.Looper;

/**
 * 请求回调：RequestDispatcher 的结果投递到构造时给的 looper 上
 */
public class RequestCallback {
    private final Handler handler;

    public RequestCallback(Looper looper) {
        handler = new Handler(looper);
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error) {
    }

    /**
     * By default the body is dropped and the one-argument form is called.
     */
    public void onFailure(Throwable error, String content) {
        onFailure(error);
    }

    /**
     * Package-private hook that JsonCallback overrides so it can parse the body before reporting
     * success.
     */
    void handleSuccess(int status, String content) {
        onSuccess(content);
    }

    void sendStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onStart();
            }
        });
    }

    /** error 为 null 时成功 */
    void sendResult(final int status, final String content, final Throwable error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    handleSuccess(status, content);
                } else {
                    onFailure(error, content);
                }
                // onFinish runs after both success and failure, always after the result hook and
                // in the same posted task.
                onFinish();
            }
        });
    }
}
