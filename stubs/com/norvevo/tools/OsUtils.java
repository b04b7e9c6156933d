package com.norvevo.tools;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 功能描述：替身(stubs/)，本机信息<br>
 */
public class OsUtils {
	/**
	 * 本机第一个非回环IPv4地址，没有则为回环地址
	 */
	public static String getLocalIp() {
		try {
			for(NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for(InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if(addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
						return addr.getHostAddress();
					}
				}
			}
		}catch(Exception e) {
		}
		return InetAddress.getLoopbackAddress().getHostAddress();
	}
}
