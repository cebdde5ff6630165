package com.alibaba.aux.aux.Aux.Aux;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/** The HTTP client and the threads all tasks share. */
public final class lpt5 {
    private static HttpClient a;
    private static ExecutorService b;

    public static synchronized HttpClient a() {
        if (a == null) {
            a = new DefaultHttpClient(new PoolingClientConnectionManager());
        }
        return a;
    }

    public static synchronized ExecutorService c() {
        if (b == null) {
            b = Executors.newCachedThreadPool();
        }
        return b;
    }
}
