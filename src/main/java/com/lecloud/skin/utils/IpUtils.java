/*
 * Finds the device's first non-loopback IPv4 address by walking every network interface, and each
 * of its addresses, in enumeration order.
 */
package com.lecloud.skin.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** 本机 IP */
public class IpUtils {

    /** 第一个非回环的 IPv4 地址，没有网络时为 null */
    public static String getIp() {
        try {
            // Any exception while listing interfaces is swallowed and the method falls through to
            // null; a device with only IPv6 or loopback addresses also gets null.
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no network
        }
        return null;
    }
}
