/*
 * Static lookups of device and app facts, each returning an empty string where a lookup can fail.
 * They give ANDROID_ID as the device id, manufacturer plus model as the name, the wlan MAC
 * address, and the app's version code and name.
 */
package cc.sylerel.framework.util;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;

import cc.sylerel.framework.utils.x;

/**
 * 设备与应用信息
 */
public class DeviceUtil {

	public static String getOneDeviceId() {
		String id = Settings.Secure.getString(x.app().getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getImei() {
		// 新系统不再允许普通应用读取 IMEI，用设备 id 代替
		return getOneDeviceId();
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getMac() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				// Only a 6-byte address on an interface whose name starts with wlan is used. Each
				// byte prints as two lowercase hex digits joined by colons; if no interface
				// matches, the result is empty.
				if (mac != null && mac.length == 6 && ni.getName().startsWith("wlan")) {
					return String.format("%02x:%02x:%02x:%02x:%02x:%02x", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
				}
			}
		} catch (Exception e) {
			AKLogUtil.e("DeviceUtil", "getMac:" + e);
		}
		return "";
	}

	private static PackageInfo packageInfo() throws Exception {
		return x.app().getPackageManager().getPackageInfo(x.app().getPackageName(), 0);
	}

	public static String getVersionCode() {
		try {
			// The integer versionCode is returned as text; any lookup error gives an empty string.
			return String.valueOf(packageInfo().versionCode);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getVersionName() {
		try {
			return packageInfo().versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
