/*
 * Base of the object-storage tasks. The constructor checks the key and binds the task to its
 * connector's bucket and to the shared HTTP client and executor. generateRequest builds a request
 * for the method a subclass has set, using the connector's host, the key and the task's metadata.
 * execute runs that request, keeps the response headers of a successful GET or HEAD, and turns any
 * non-2xx answer or failure into an ObjectStoreException. Subclasses must set method before
 * generateRequest, and set result for getResult to hand back.
 */
package com.alibaba.objectstore.task;

import com.alibaba.objectstore.ClientConfiguration;
import com.alibaba.objectstore.common.ObjectMetadata;
import com.alibaba.objectstore.common.ObjectStoreException;
import com.alibaba.objectstore.common.SharedResources;
import com.alibaba.objectstore.common.TaskResult;
import com.alibaba.objectstore.network.HostResolver;
import com.alibaba.objectstore.util.StoreLog;
import com.alibaba.objectstore.util.TaskUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class BaseObjectTask {
    /**
     * Static, so every constructor call reassigns it, but always to the one client that
     * SharedResources keeps.
     */
    protected static HttpClient httpClient;
    protected Connector connector;
    protected TaskResult result;
    protected String bucketName;
    protected String objectKey;
    /**
     * Written by generateRequest and holds the last URL it built.
     */
    protected String url;
    protected AtomicBoolean k;
    /**
     * Sent as headers by generateRequest; header names match regardless of case.
     */
    protected ObjectMetadata metadata;
    /**
     * Set by the subclass; generateRequest calls toString on it, so it must not be null by then.
     */
    protected HttpMethod method;
    protected ExecutorService executor;
    /**
     * Filled by execute only for a 2xx GET or HEAD; any other request leaves the earlier value.
     */
    protected ObjectMetadata responseMetadata;

    protected BaseObjectTask(Connector connector, String path) {
        // A null or empty key throws IllegalArgumentException before any field is set.
        TaskUtils.checkObjectKey(path);
        httpClient = SharedResources.getHttpClient();
        this.bucketName = connector.getBucketName();
        this.objectKey = path;
        this.connector = connector;
        this.k = new AtomicBoolean(false);
        this.metadata = new ObjectMetadata();
        this.executor = SharedResources.getExecutor();
    }

    public final Connector getConnector() {
        return this.connector;
    }

    public final String getBucketName() {
        return this.bucketName;
    }

    public final String getObjectKey() {
        return this.objectKey;
    }

    public final ObjectMetadata getMetadata() {
        return this.metadata;
    }

    protected final AtomicBoolean e() {
        return this.k;
    }

    public final TaskResult getResult() {
        return this.result;
    }

    protected final HttpUriRequest generateRequest() {
        HttpUriRequest request = null;
        String hostString = this.connector.getHost(TaskUtils.checkNotEmpty(this.method.toString()));
        String realHostString = HostResolver.getInstance().resolve(hostString);
        if (realHostString == null || ClientConfiguration.isHostResolutionDisabled()) {
            realHostString = hostString;
        }

        try {
            // URLEncoder form-encodes the whole key as one segment, so a "/" in the key becomes
            // %2F and a space becomes "+".
            this.url = new StringBuilder((ClientConfiguration.getInstance().isHttps() ? "https://" : "http://"))
                    .append(realHostString).append("/").append(URLEncoder.encode(this.objectKey, "UTF-8")).toString();
        } catch (UnsupportedEncodingException ex) {
            if (StoreLog.isEnabled()) {
                ex.printStackTrace();
            }
        }

        StoreLog.debug("[generateRequest] - " + this.url);
        switch (this.method) {
            case GET:
                request = new HttpGet(this.url);
                break;
            case PUT:
                request = new HttpPut(this.url);
                break;
            case DELETE:
                request = new HttpDelete(this.url);
                break;
            case POST:
                request = new HttpPost(this.url);
                break;
            case HEAD:
                request = new HttpHead(this.url);
                break;
            default:
                throw new InvalidParameterException("unrecognize http method");
        }

        // The Host header carries the unresolved name, so the server still sees the name when the
        // URL holds an address.
        request.setHeader("Host", hostString);
        request.setHeader("Content-Type", "");
        request.setHeader("Accept-Encoding", "*");
        // Metadata is set after the defaults, and setHeader replaces a header of the same name, so
        // an entry such as Content-Type overrides the default.
        TaskUtils.addMetadataHeaders(request, this);
        return request;
    }

    protected final HttpResponse execute(HttpUriRequest request) throws ObjectStoreException {
        try {
            HttpResponse response = TaskUtils.execute(httpClient, request);
            // Only 200 to 299 count as success. The exception thrown for any other status is
            // caught below, the request is aborted, and toException passes it through unchanged.
            if (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300) {
                if (TaskUtils.returnsMetadata(request)) {
                    this.responseMetadata = TaskUtils.readMetadata(response);
                }

                return response;
            } else {
                throw TaskUtils.toException(response, request, this.objectKey);
            }
        } catch (Exception ex) {
            try {
                // Errors from abort are swallowed, so the original failure is the one that is
                // thrown.
                request.abort();
            } catch (Exception ignored) {
            }

            if (StoreLog.isEnabled()) {
                ex.printStackTrace();
            }

            throw TaskUtils.toException(this.objectKey, ex);
        }
    }

    /**
     * toString returns the verb, which generateRequest passes to the connector to pick a host.
     */
    public static enum HttpMethod {
        GET("GET"),
        POST("POST"),
        PUT("PUT"),
        DELETE("DELETE"),
        HEAD("HEAD");

        private String methodName;

        private HttpMethod(String methodName) {
            this.methodName = methodName;
        }

        public final String toString() {
            return this.methodName;
        }
    }
}
