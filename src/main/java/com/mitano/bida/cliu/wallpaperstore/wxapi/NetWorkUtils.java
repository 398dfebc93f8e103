/*
 * Finds a non-loopback IPv4 address on this device by walking every network interface and its
 * addresses.
 */
package com.mitano.bida.cliu.wallpaperstore.wxapi;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetWorkUtils {

	/**
	 * 本机的 IPv4 地址
	 */
	public static String getLocalIpAddress(Context context) {
		try {
			// Returns the first match in interface order. With no match, or after a socket error,
			// the result is null.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}
