/*
 * Builds a JSON string about the host app for the payment page. It reads the package name, label,
 * version name and version code from the PackageManager, and adds a fixed SDK version string.
 */
package com.bellanix.pay;

import android.app.Activity;
import android.content.pm.PackageInfo;

import org.json.JSONObject;

/**
 * 提供给支付页面的应用信息（JSON）
 */
public class AppInfo {
	public static String createInfo(Activity activity) {
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			return new JSONObject()
					.put("packageName", activity.getPackageName())
					.put("appName", String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager())))
					.put("versionName", info.versionName)
					.put("versionCode", info.versionCode)
					.put("sdkVersion", "1.0.0")
					.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any lookup or JSON failure returns null, so callers must handle a missing info
			// string.
			return null;
		}
	}
}
