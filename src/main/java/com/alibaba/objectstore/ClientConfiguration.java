package com.alibaba.objectstore;

/** The object-storage client's settings. */
public final class ClientConfiguration {
    private static final ClientConfiguration instance = new ClientConfiguration();
    /** Requests go over https. */
    public boolean https;
    /** Hosts are used as given, not resolved. */
    public static boolean hostResolutionDisabled;

    public static ClientConfiguration getInstance() {
        return instance;
    }

    public static boolean isHostResolutionDisabled() {
        return hostResolutionDisabled;
    }

    public boolean isHttps() {
        return this.https;
    }
}
