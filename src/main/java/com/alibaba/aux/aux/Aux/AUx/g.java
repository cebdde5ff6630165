package com.alibaba.aux.aux.Aux.AUx;

import com.alibaba.aux.aux.Aux.Aux.com7;
import com.alibaba.aux.aux.Aux.Aux.lpt1;
import com.alibaba.aux.aux.Aux.aUx.lpt9;

import java.io.IOException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/** Helpers of the object-storage tasks: checks, the request's metadata, execution and errors. */
public final class g {

    /** An object key must not be empty. */
    public static void e(String key) {
        f(key);
    }

    /** The value, when it is not empty. */
    public static String f(String value) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException("empty value");
        }
        return value;
    }

    /** Puts the task's metadata on its request. */
    public static void a(HttpUriRequest request, lpt9 task) {
        for (Map.Entry<String, String> entry : task.d().entrySet()) {
            request.setHeader(entry.getKey(), entry.getValue());
        }
    }

    public static HttpResponse a(HttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    /** GET and HEAD answers carry the object's metadata. */
    public static boolean a(HttpUriRequest request) {
        return "GET".equals(request.getMethod()) || "HEAD".equals(request.getMethod());
    }

    public static lpt1 a(HttpResponse response) {
        lpt1 metadata = new lpt1();
        for (Header header : response.getAllHeaders()) {
            metadata.put(header.getName(), header.getValue());
        }
        return metadata;
    }

    public static com7 a(HttpResponse response, HttpUriRequest request, String key) {
        return new com7(request.getMethod() + " " + key + ": " + response.getStatusLine(), null);
    }

    /** The task's exception for a failure (one that is already one stays as it is). */
    public static com7 a(String key, Exception ex) {
        return ex instanceof com7 ? (com7) ex : new com7(key + ": " + ex, ex);
    }
}
