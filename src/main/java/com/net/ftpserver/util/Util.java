package com.net.ftpserver.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Util {

    /**
     * Converts an address as WifiInfo.getIpAddress() gives it (lowest byte first).
     */
    public static InetAddress intToInet(int ip) {
        // For example, 0x0100A8C0 gives the bytes C0 A8 00 01, which is 192.168.0.1.
        byte[] bytes = { (byte)ip, (byte)(ip >> 8), (byte)(ip >> 16), (byte)(ip >> 24) };
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
