/*
 * Reports connectivity from the active network. It gives none when there is no manager, no active
 * network or no connection, wifi for Wi-Fi, and mobile for every other connected type.
 */
package cc.sylerel.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceUtil {
	/**
	 * 当前网络：wifi、mobile 或 none
	 */
	public static String getNetWork(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
