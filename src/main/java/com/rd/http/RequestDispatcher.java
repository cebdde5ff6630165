/*
 * Sends POST form requests asynchronously through one OkHttp client with 20-second connect, read
 * and write timeouts. Each request merges the shared global parameters with its own and is tagged
 * with the calling Context, so cancelRequests can find it. Results are reported through
 * RequestCallback, whose hooks run on that callback's looper, and cancelled calls report nothing.
 */
package com.rd.http;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 异步请求：带上全局参数和签名头，请求以发起它的 Context 标记，结果投递到回调的 looper
 */
public class RequestDispatcher {
    private final OkHttpClient client = new OkHttpClient().newBuilder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS).build();
    /**
     * Grows with each addGlobalParams call and keeps duplicates, so adding the same name twice
     * sends that field twice.
     */
    private final List<NameValuePair> globalParams = new ArrayList<NameValuePair>();

    public void addGlobalParams(List<NameValuePair> params) {
        globalParams.addAll(params);
    }

    public void request(Context context, String url, final RequestCallback callback, List<NameValuePair> headers,
                        NameValuePair... params) {
        // The globals are copied first, so request-specific params follow them in the form body
        // and the shared list stays unchanged.
        List<NameValuePair> all = new ArrayList<NameValuePair>(globalParams);
        if (params != null) {
            all.addAll(Arrays.asList(params));
        }
        SignedRequest request = new SignedRequest(url, all.toArray(new NameValuePair[all.size()]));
        if (callback != null) {
            // onStart is posted before the call is enqueued, so it reaches the looper ahead of any
            // result.
            callback.sendStart();
        }
        client.newCall(request.build(headers, context)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call stays silent: neither a result nor onFinish is posted.
                if (callback != null && !call.isCanceled()) {
                    callback.sendResult(0, null, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                int status = response.code();
                String body = null;
                IOException error = null;
                try {
                    // The body is read even for error codes, so the failure callback can still see
                    // it.
                    body = response.body().string();
                } catch (IOException e) {
                    error = e;
                } finally {
                    response.close();
                }
                if (error == null && !response.isSuccessful()) {
                    // Status 404 with a readable body gives an IOException "HTTP 404", while the
                    // body still goes to onFailure(error, content).
                    error = new IOException("HTTP " + status);
                }
                if (callback != null && !call.isCanceled()) {
                    callback.sendResult(status, body, error);
                }
            }
        });
    }

    public void cancelRequests(Activity activity) {
        // Both queued and running calls are scanned, and each tag is compared by identity with the
        // Context that was passed to request.
        List<Call> calls = new ArrayList<Call>(client.dispatcher().queuedCalls());
        calls.addAll(client.dispatcher().runningCalls());
        for (Call call : calls) {
            if (call.request().tag() == activity) {
                call.cancel();
            }
        }
    }

    public void cancelAll() {
        client.dispatcher().cancelAll();
    }
}
