package cc.sylerel.framework.util;

import android.content.pm.ApplicationInfo;

import cc.sylerel.framework.utils.x;

/**
 * 游戏应用信息
 */
public class AppInfo {
	public static String getAppName() {
		ApplicationInfo info = x.app().getApplicationInfo();
		return String.valueOf(x.app().getPackageManager().getApplicationLabel(info));
	}

	public static String getAppPackage() {
		return x.app().getPackageName();
	}
}
