package com.alibaba.objectstore.network;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/** Resolves the host of "name" or "name:port" to an IPv4 address. */
public final class HostResolver {
    private static final HostResolver instance = new HostResolver();

    public static HostResolver getInstance() {
        return instance;
    }

    /** The host with its name resolved ("address" or "address:port"), or null when it has none. */
    public String resolve(String host) {
        int colon = host.indexOf(':');
        try {
            InetAddress address = InetAddress.getByName(colon < 0 ? host : host.substring(0, colon));
            return address instanceof Inet4Address ? address.getHostAddress() + (colon < 0 ? "" : host.substring(colon)) : null;
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
