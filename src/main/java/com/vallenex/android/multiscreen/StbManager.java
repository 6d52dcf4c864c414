/*
 * Finds a local IPv4 address for the device by walking its network interfaces.
 */
package com.vallenex.android.multiscreen;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class StbManager {

    /**
     * The device's first IPv4 address that is not a loopback one, or null.
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and addresses are checked in the order the platform lists them, and a
            // device with only IPv6 or loopback addresses gets null.
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | RuntimeException ignore) {
            // no network information
        }
        return null;
    }
}
