/*
 * Identifies the device to the server by two values. The first is a telephony device id, falling
 * back to the secure ANDROID_ID. The second is the first non-loopback IPv4 address found.
 */
package cn.dornerix.android.e3531710.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 本机信息(机器码, IP地址)
 */
public class MachineInfo {

	/**
	 * Returns the same value as getDeviceId.
	 */
	public static String getImei(Context context) {
		return getDeviceId(context);
	}

	/**
	 * 手机的设备号, 读不到时用ANDROID_ID
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
			// 无权限读取设备号
		}
		// ANDROID_ID is used instead when there is no permission, no telephony service, or an
		// empty id. The result is null only if ANDROID_ID is null too.
		if (id == null || "".equals(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	public static String getLocalIpAddress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Four address bytes means IPv4, so IPv6 addresses are skipped. With no match
					// the method returns an empty string.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
