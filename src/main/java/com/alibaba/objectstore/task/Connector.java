package com.alibaba.objectstore.task;

/** Connects tasks to a bucket on a host ("name" or "name:port"). */
public class Connector {
    private final String bucketName;
    private final String host;

    public Connector(String bucketName, String host) {
        this.bucketName = bucketName;
        this.host = host;
    }

    /** The bucket. */
    public String getBucketName() {
        return this.bucketName;
    }

    /** The host a request of the given method goes to: one host for all here; a subclass may choose per method. */
    public String getHost(String method) {
        return this.host;
    }
}
