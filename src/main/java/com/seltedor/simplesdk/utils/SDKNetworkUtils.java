/*
 * Looks up a local IPv4 address from the device's network interfaces.
 */
package com.seltedor.simplesdk.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class SDKNetworkUtils {

    /**
     * 本机网络接口上的第一个非回环 IPv4 地址，没有时返回 null。context 可为 null
     */
    public static String getIP(Context context) {
        try {
            // Interfaces and their addresses are visited in the order the system lists them, and
            // the first match wins, so IPv6 and loopback addresses are skipped over.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // The error is printed and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }
}
