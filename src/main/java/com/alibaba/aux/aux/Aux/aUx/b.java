package com.alibaba.aux.aux.Aux.aUx;

/** Connects tasks to a bucket on a host ("name" or "name:port"). */
public class b {
    private final String a;
    private final String b;

    public b(String bucket, String host) {
        this.a = bucket;
        this.b = host;
    }

    /** The bucket. */
    public String a() {
        return this.a;
    }

    /** The host a request of the given method goes to: one host for all here; a subclass may choose per method. */
    public String a(String method) {
        return this.b;
    }
}
