package com.alibaba.objectstore.util;

import com.alibaba.objectstore.common.ObjectMetadata;
import com.alibaba.objectstore.common.ObjectStoreException;
import com.alibaba.objectstore.task.BaseObjectTask;

import java.io.IOException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/** Helpers of the object-storage tasks: checks, the request's metadata, execution and errors. */
public final class TaskUtils {

    /** An object key must not be empty. */
    public static void checkObjectKey(String key) {
        checkNotEmpty(key);
    }

    /** The value, when it is not empty. */
    public static String checkNotEmpty(String value) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException("empty value");
        }
        return value;
    }

    /** Puts the task's metadata on its request. */
    public static void addMetadataHeaders(HttpUriRequest request, BaseObjectTask task) {
        for (Map.Entry<String, String> entry : task.getMetadata().entrySet()) {
            request.setHeader(entry.getKey(), entry.getValue());
        }
    }

    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    /** GET and HEAD answers carry the object's metadata. */
    public static boolean returnsMetadata(HttpUriRequest request) {
        return "GET".equals(request.getMethod()) || "HEAD".equals(request.getMethod());
    }

    public static ObjectMetadata readMetadata(HttpResponse response) {
        ObjectMetadata metadata = new ObjectMetadata();
        for (Header header : response.getAllHeaders()) {
            metadata.put(header.getName(), header.getValue());
        }
        return metadata;
    }

    public static ObjectStoreException toException(HttpResponse response, HttpUriRequest request, String key) {
        return new ObjectStoreException(request.getMethod() + " " + key + ": " + response.getStatusLine(), null);
    }

    /** The task's exception for a failure (one that is already one stays as it is). */
    public static ObjectStoreException toException(String key, Exception ex) {
        return ex instanceof ObjectStoreException ? (ObjectStoreException) ex : new ObjectStoreException(key + ": " + ex, ex);
    }
}
