/*
 * Lazily creates one HTTP client over a pooling connection manager and one cached thread pool,
 * then hands the same instance to every later caller. Both getters synchronize on the class, so
 * two threads making the first call cannot each create their own.
 */
package com.alibaba.objectstore.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/** The HTTP client and the threads all tasks share. */
public final class SharedResources {
    private static HttpClient httpClient;
    private static ExecutorService executor;

    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
        }
        return httpClient;
    }

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
