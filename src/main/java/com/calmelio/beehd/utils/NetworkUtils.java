package com.calmelio.beehd.utils;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Local addresses of this device, read from its up, non-loopback network interfaces (IPv4).
 */
public class NetworkUtils {

	private static final String LOG_TAG = NetworkUtils.class.getName();

	/**
	 * @return The first local address, or a text containing "cannot" when there is none.
	 */
	public static String getFirstRealIpAddress() {
		CharSequence[] addresses = getLocalIpAddresses();
		// element 0 is the "auto" entry
		return addresses.length > 1 ? addresses[1].toString() : "cannot get local IP address";
	}

	public static CharSequence[] getLocalIpAddresses() {
		return getLocalIpAddresses(new ArrayList<String>());
	}

	/**
	 * @param names Filled with the interface name of each returned address, in step with it.
	 * @return "0.0.0.0" (named "auto"), then every local address.
	 */
	public static CharSequence[] getLocalIpAddresses(ArrayList<String> names) {
		ArrayList<String> addresses = new ArrayList<String>();
		names.clear();
		addresses.add("0.0.0.0");
		names.add("auto");
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback())
					continue;
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLinkLocalAddress()) {
						addresses.add(address.getHostAddress());
						names.add(ni.getName());
					}
				}
			}
		} catch (Exception ex) {
			Log.e(LOG_TAG, "getLocalIpAddresses failed: " + ex);
		}
		return addresses.toArray(new CharSequence[addresses.size()]);
	}

	public static boolean isAddressAvailable(String address) {
		CharSequence[] addresses = getLocalIpAddresses();
		for (int i = 1; i < addresses.length; i++)
			if (addresses[i].equals(address))
				return true;
		return false;
	}
}
